package cyreLio;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet that gathers meal, tax, tip, split and extra amounts and shows the bill. Every form it
 * builds uses this object as its listener, so commandAction handles all commands.
 */
public class CyreLioApp extends MIDlet implements CommandListener 
{
	
	/* application actions */
	Command startCommand = new Command("Start", Command.OK, 1);
	Command enterValuesCommand = new Command("Redo", Command.OK, 1);
	Command calculateCommand = new Command("Calculate", Command.OK, 1);
	Command exitCommand = new Command("Quit", Command.ITEM, 3);
	Command setDefaultsCommand = new Command("Save Percents",Command.ITEM, 1);
	Command aboutCommand = new Command("About",Command.ITEM,2);


	/* user input items */
	Form inputForm;
	TextField mealField;
	TextField taxPercentField;
	TextField tipPercentField;
	TextField splitField;
	TextField extraAmountField;
	
	
	/* user input vars (for last valid set of entered values) */
	Float currentTaxPercent;
	Float currentTipPercent;
	Integer currentSplitValue;
	
	/* tip/tax view defaults values, and persistence */
	TipSettings tipSettings;

	
	
	/** 
	 * default MIDLet exit code, which closes the settings record store as a pause does
	 */
	public void destroyApp(boolean unconditional) 
	{
		pauseApp();
	}
	
	
	public CyreLioApp()
	{
		super();
	}
	
	/**
	 * show an error form with the specified text
	 */
	void showError(String errMsg)
	{
		// The error form offers Start to go back to input and Quit to leave.
		Form errorForm = new Form("Error");
		errorForm.append(errMsg);
		errorForm.addCommand(startCommand);
		errorForm.addCommand(exitCommand);
		errorForm.setCommandListener(this);
		Display display = Display.getDisplay(this);
		display.setCurrent(errorForm);
	}
	
	
	/**
	 * show informational form with the specified text
	 */
	void showMessage(String message)
	{
		Form messageForm = new Form("Info");
		messageForm.append(message);
		messageForm.addCommand(startCommand);
		messageForm.addCommand(exitCommand);
		messageForm.setCommandListener(this);
		Display display = Display.getDisplay(this);
		display.setCurrent(messageForm);
	}
	
	
	/**
	 * start midlet and show form.
	 */
	public void startApp()
	{
		// This must run before showInputForm, which reads the current percents and split. Those
		// are null until loaded. Each startApp call reloads the settings and resets the split.
		loadDefaults();
		showInputForm();
	}
	
	
	/**
	 * load previous (saved) application settings, or set them
	 * to defaults if there is no previous ones.
	 */
	public void loadDefaults()
	{
		
		/* create or open settings record store */
		try
		{
			// If the store can't be opened, the built-in 6 and 15 percents are used. tipSettings
			// is left null so setDefaults skips saving.
			tipSettings = new TipSettings();
			currentTaxPercent = tipSettings.defaultTax;
			currentTipPercent = tipSettings.defaultTip;
			
		} 
		catch (RecordStoreException e)
		{
			currentTaxPercent = new Float(6);
			currentTipPercent = new Float(15);
			tipSettings = null;
		}
		
		// The split is never persisted and always starts at 1.
		currentSplitValue = new Integer(1);
	}
	
	
	/**
	 * takes the entered tax and tip percents as the new defaults
	 * and saves them, if settings storage is available.
	 */
	public boolean setDefaults()
	{
		// An empty field counts as 0. The current values change before any save is attempted.
		float newValue = parseStringToFloat(taxPercentField.getString(), 0.0f);
		currentTaxPercent = new Float(newValue);
		newValue = parseStringToFloat(tipPercentField.getString(), 0.0f);
		currentTipPercent = new Float(newValue);
		
		/* save settings, if we have them for this platform */
		if(tipSettings != null)
		{
			tipSettings.defaultTax = currentTaxPercent;
			tipSettings.defaultTip = currentTipPercent;
			 
			try
			{
				tipSettings.saveSettings();
			} 
			catch (RecordStoreException e)
			{
				/* this shouldn't happen, as settings should have been
				 * created upon application start.
				 */
				showError("Sorry, can't save. Your phone may not support saving settings.");
				return false;
			}
		}
		
		showMessage("Tax and Tip Percent were saved.");
		return true;
	}
	
	
	/**
	 * default pause midlet code, which closes the settings record store.
	 * startApp opens it again on resume.
	 */
	public void pauseApp()
	{
		if(tipSettings != null)
		{
			try
			{
				tipSettings.settingsRs.closeRecordStore();
			} 
			catch (RecordStoreException e)
			{
				/* the store was closed already, by a pause before destroyApp */
			}
		}
	}
	
	
	/**
	 * command action handlers for all button pushes
	 */
	public void commandAction(Command c, Displayable d)
	{
		
		try
		{
			// Start and Redo both rebuild a fresh input form.
			if (c == enterValuesCommand || c == startCommand)
			{
				showInputForm();
			}
			else if (c == calculateCommand)
			{
				calculateValues();
			}
			else if (c == exitCommand)
			{
				destroyApp(true);
				notifyDestroyed();
			}
			else if (c == aboutCommand)
			{
				showAboutPage();
			}
			else if(c == setDefaultsCommand)
			{
				setDefaults();
			}
		}
		catch (NumberFormatException e)
		{
			/* a field holds only a sign or a decimal point */
			showError("Sorry, please enter numbers only.");
		}
		
	}
	
	/**
	 * display form page containing information on using and donating
	 * to the CyreLio application.
	 */
	public void showAboutPage()
	{
		Form aboutForm = new Form("About");
		aboutForm.append("Welcome to CyreLio 0.1, created by Jane Doe. This program is supported by your donations.\n" +
				"If you find this program useful please visit\n" + "www.tipjar.example/tip\n" +
				"and donate online. \n\nHint: to save the current tax and tip settings, use the Save Percents option.");
		aboutForm.addCommand(startCommand);
		aboutForm.addCommand(setDefaultsCommand);
		aboutForm.addCommand(exitCommand);
		aboutForm.setCommandListener(this);
		Display display = Display.getDisplay(this);
		display.setCurrent(aboutForm);
	}
	
	/**
	 * display form page for values/variables entered by user
	 */
	public void showInputForm()
	{
		// The form is rebuilt on each call. Tax, tip and split are seeded from the last values,
		// while meal starts empty and extra starts at "0".
		inputForm = new Form("Enter Values");
		mealField = new TextField("Meal Amount", "", 30, TextField.DECIMAL);
		taxPercentField = new TextField("Tax Percent", getCurrencyString(currentTaxPercent), 10, TextField.DECIMAL);
		tipPercentField = new TextField("Tip Percent", getCurrencyString(currentTipPercent), 10, TextField.DECIMAL);
		// NUMERIC with a maximum size of 3 limits the split to at most three digits.
		splitField = new TextField("Split", currentSplitValue.toString(), 3, TextField.NUMERIC);
		extraAmountField = new TextField("Extra Amount", "0", 30, TextField.DECIMAL);
		
		inputForm.append(mealField);
		inputForm.append(taxPercentField);
		inputForm.append(tipPercentField);
		inputForm.append(splitField);
		inputForm.append(extraAmountField);
		
		inputForm.addCommand(calculateCommand);
		inputForm.addCommand(setDefaultsCommand);
		inputForm.addCommand(aboutCommand);
		inputForm.addCommand(exitCommand);
		inputForm.setCommandListener(this);
		Display display = Display.getDisplay(this);
		display.setCurrent(inputForm);
	}

	/**
	 * returns rounded string currency value
	 */
	private String getCurrencyString(Float value)
	{
	    // The cast keeps three decimal places, and the third one rounds the cents. For example,
	    // 12.345 gives 12345. Its last digit is 5, so it becomes 12350, then 1235 after dividing
	    // by 10, which prints "12.35".
	    int fullVal = (int)(value.floatValue()*1000);
	    int lastDigit = fullVal%10;
	    if(lastDigit >= 5)
	    {
	    	fullVal = fullVal +(10-lastDigit); 
	    }
	    else
	    {
	    	fullVal = fullVal-lastDigit;
	    }
	    
	    fullVal = fullVal/10;
	    
	    String dollars = String.valueOf(fullVal/100);
	    int cents = fullVal%100;
	    String centStr;
	    // Cents below 10 get a leading zero, so 5 cents prints ".05" rather than ".5".
	    if (cents < 10)
	    {
	    	centStr = "0" + cents;
	    }
	    else
	    {
	    	centStr = String.valueOf(cents);
	    }

	    return dollars + "." + centStr;
	}
	
	/**
	 * converts ASCII string to a floating point value.
	 * the defaultValue is returned for an empty string.
	 */
	private float parseStringToFloat(String val, float defaultValue)
	{
	    if (val.length() == 0)
	    {
	        return defaultValue;
	    }
	    else
	    {
	        return Float.parseFloat(val);
	    }
	}

	/**
	 * converts ASCII string to an integer value.
	 * the defaultValue is returned for an empty string.
	 */
	private int parseStringToInteger(String val, int defaultValue)
	{
		
	    if (val.length() == 0)
	    {
	        return defaultValue;
	    }
	    else
	    {
	        return Integer.parseInt(val);
	    }
	}
	
	
	/**
	 * calculate new values and display result.
	 * the displayed values are rounded to the nearest cent.
	 */
	public void calculateValues()
	{
		
	    Float mealValue;
	    Float taxValue;
	    Float tipValue;
	    Float total;
	    Float splitValue;
	    Float extraValue;

	    // The percents and split are stored as current values before computing, so Redo shows what
	    // was last entered.
	    float meal = parseStringToFloat(mealField.getString(), 0.0f);
	    float taxPercent = parseStringToFloat(taxPercentField.getString(), 0.0f);
	    currentTaxPercent = new Float(taxPercent);
	    float tipPercent = parseStringToFloat(tipPercentField.getString(), 0.0f);
	    currentTipPercent = new Float(tipPercent);
	    // An empty split field means no split (1).
	    int split = parseStringToInteger(splitField.getString(), 1);
	    currentSplitValue = new Integer(split);
	    float extraAmount = parseStringToFloat(extraAmountField.getString(), 0.0f);
	    extraValue = new Float(extraAmount);
	
	    mealValue = new Float(meal);
	    // Percents are whole numbers. For example, meal 40 with tax 6 and tip 15 gives tax 2.40
	    // and tip 6.00.
	    taxValue = new Float(meal * (taxPercent/100));
	    tipValue = new Float(meal * (tipPercent/100));
	    // The extra amount is added after tax and tip, so it is neither taxed nor tipped. With the
	    // numbers above and no extra, the total is 48.40.
	    total = new Float(meal + taxValue.floatValue() + tipValue.floatValue() + extraAmount);
	    // Split 2 turns a total of 48.40 into 24.20 each.
	    splitValue = new Float(total.floatValue() / split);
	    
	    // create form with result!
	    Form calculationForm = new Form("Calculation");
	    
	    calculationForm.append("Meal: " + getCurrencyString(mealValue));
	    calculationForm.append("\nTax: " + getCurrencyString(taxValue));
	    calculationForm.append("\nTip: " + getCurrencyString(tipValue));	    
	    
	    // show extra amount only if it exists (not zero)
	    if(extraAmount != 0)
	    {
	    	calculationForm.append("\nExtra: " + getCurrencyString(extraValue));
	    }
	    
	    calculationForm.append("\nTotal: " + getCurrencyString(total));
	    
	    // only show split value if there should really be one
	    if(split > 1)
	    {
	    	calculationForm.append("\nSplit (" + split + " ways): " + getCurrencyString(splitValue));
	    }
	    
	    calculationForm.addCommand(enterValuesCommand);
	    calculationForm.addCommand(aboutCommand);
	    calculationForm.addCommand(exitCommand);
	    calculationForm.addCommand(setDefaultsCommand);
	    calculationForm.setCommandListener(this);
	    
	    Display d = Display.getDisplay(this);
	    d.setCurrent(calculationForm);
	}
}
