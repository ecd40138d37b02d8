package cyreLio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs CyreLioApp in MicroEmulator's headless phone, fills its form and fires its commands as
 * the keys do.
 */
public class CyreLioAppTest 
{
	CyreLioApp app;

	/**
	 * starts the MIDlet on a new phone with an empty memory record store.
	 */
	@Before
	public void startPhone() throws Exception
	{
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "cyreLio.CyreLioApp"});
		app = (CyreLioApp)MIDletBridge.getCurrentMIDlet();
		awaitScreenAfter(null);
	}

	/**
	 * waits until the phone shows a screen other than the given one, as it sets screens later.
	 */
	void awaitScreenAfter(Displayable old)
	{
		for (int i = 0; i < 100 && Display.getDisplay(app).getCurrent() == old; i++)
		{
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	/**
	 * the form on the phone's screen.
	 */
	Form screen()
	{
		return (Form)Display.getDisplay(app).getCurrent();
	}

	/**
	 * fires a command on the current screen, as its key does.
	 */
	void press(Command c)
	{
		Form old = screen();
		app.commandAction(c, old);
		awaitScreenAfter(old);
	}

	/**
	 * the screen's title, then its texts or its fields' contents, each after a "|".
	 */
	String shown()
	{
		Form form = screen();
		StringBuffer buf = new StringBuffer(form.getTitle());
		for (int i = 0; i < form.size(); i++)
		{
			buf.append('|');
			if (form.get(i) instanceof TextField)
			{
				buf.append(((TextField)form.get(i)).getString());
			}
			else
			{
				buf.append(((StringItem)form.get(i)).getText());
			}
		}
		return buf.toString();
	}

	/**
	 * types the values into the input form's fields.
	 */
	void enter(String meal, String tax, String tip, String split, String extra)
	{
		app.mealField.setString(meal);
		app.taxPercentField.setString(tax);
		app.tipPercentField.setString(tip);
		app.splitField.setString(split);
		app.extraAmountField.setString(extra);
	}

	/**
	 * the one record of the settings store.
	 */
	String savedRecord() throws Exception
	{
		RecordStore store = RecordStore.openRecordStore(TipSettings.SETTINGS_RECORDSTORE, false);
		assertEquals(1, store.getNumRecords());
		return new String(store.enumerateRecords(null, null, false).nextRecord());
	}

	/**
	 * an empty store gives the built-in percents and writes them.
	 */
	@Test
	public void startShowsDefaultsAndStoresThem() throws Exception
	{
		assertEquals("Enter Values||6.00|15.00|1|0", shown());
		assertEquals("15.0|6.0", savedRecord());
	}

	/**
	 * the bill adds tax, tip and extra, and splits the total.
	 */
	@Test
	public void calculateShowsTheBill()
	{
		enter("40", "6", "15", "2", "5");
		press(app.calculateCommand);
		assertEquals("Calculation|Meal: 40.00|\nTax: 2.40|\nTip: 6.00|\nExtra: 5.00|\nTotal: 53.40|\nSplit (2 ways): 26.70", shown());
	}

	/**
	 * Redo rebuilds the form with the last percents and split.
	 */
	@Test
	public void redoKeepsLastPercentsAndSplit()
	{
		enter("10", "8", "18", "3", "2");
		press(app.calculateCommand);
		press(app.enterValuesCommand);
		assertEquals("Enter Values||8.00|18.00|3|0", shown());
	}

	/**
	 * saved percents are read back from the store at the next start.
	 */
	@Test
	public void savedPercentsAreLoadedAtNextStart() throws Exception
	{
		enter("", "7.5", "20", "1", "0");
		press(app.setDefaultsCommand);
		assertEquals("Info|Tax and Tip Percent were saved.", shown());
		assertEquals("20.0|7.5", savedRecord());
		Form old = screen();
		app.startApp();
		awaitScreenAfter(old);
		assertEquals("Enter Values||7.50|20.00|1|0", shown());
	}

	/**
	 * the About screen, whose Start leads back to the form.
	 */
	@Test
	public void aboutLeadsBackToInput()
	{
		press(app.aboutCommand);
		assertEquals("About", screen().getTitle());
		press(app.startCommand);
		assertEquals("Enter Values", screen().getTitle());
	}

	/**
	 * Quit hands the phone back to the launcher.
	 */
	@Test
	public void quitDestroysTheMidlet()
	{
		app.commandAction(app.exitCommand, screen());
		assertNotSame(app, MIDletBridge.getCurrentMIDlet());
	}

	/**
	 * the lines left out, the rounding, the empty fields and a field that holds no number.
	 */
	@Test
	public void billRules()
	{
		// Extra 0 and split 1 leave their lines out.
		enter("10", "6", "15", "1", "0");
		press(app.calculateCommand);
		assertEquals("Calculation|Meal: 10.00|\nTax: 0.60|\nTip: 1.50|\nTotal: 12.10", shown());
		// Cents round half up, with a leading zero below ten.
		press(app.enterValuesCommand);
		enter("2.125", "0", "0", "1", "0.0625");
		press(app.calculateCommand);
		assertEquals("Calculation|Meal: 2.13|\nTax: 0.00|\nTip: 0.00|\nExtra: 0.06|\nTotal: 2.19", shown());
		// Empty fields count as 0, and an empty split as 1.
		press(app.enterValuesCommand);
		enter("", "", "", "", "");
		press(app.calculateCommand);
		assertEquals("Calculation|Meal: 0.00|\nTax: 0.00|\nTip: 0.00|\nTotal: 0.00", shown());
		press(app.enterValuesCommand);
		assertEquals("Enter Values||0.00|0.00|1|0", shown());
		// A field with only a sign gives the Error screen.
		enter("-", "6", "15", "1", "0");
		press(app.calculateCommand);
		assertEquals("Error|Sorry, please enter numbers only.", shown());
	}

	/**
	 * a store that refuses the save gives the Error screen.
	 */
	@Test
	public void refusedSaveShowsError() throws Exception
	{
		app.tipSettings.settingsRs.closeRecordStore();
		press(app.setDefaultsCommand);
		assertEquals("Error|Sorry, can't save. Your phone may not support saving settings.", shown());
	}
}
