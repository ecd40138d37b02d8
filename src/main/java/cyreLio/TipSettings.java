/*
 * Keeps the default tip and tax percents in one record-store record holding the text "tip|tax".
 * The constructor opens the store, creating it if absent, and either writes the 15 and 6 defaults
 * or parses the existing record. saveSettings overwrites that same record with the current field
 * values. settingsRs stays open after construction so saveSettings can use it.
 */
package cyreLio;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class TipSettings 
{
	static final String SETTINGS_RECORDSTORE = "tipSettings";

	RecordStore settingsRs;
	
	Float defaultTip;
	Float defaultTax;

	/**
	 * retrieves settings for the CyreLio applicaton.
	 * if the settings don't exist, standard defaults are used.
	 * this function should only fail if writing to a record store
	 * isn't supported by the phone. 
	 */
	public TipSettings() throws RecordStoreException
	{
		settingsRs = RecordStore.openRecordStore(SETTINGS_RECORDSTORE, true);
		
		
		if (settingsRs.getNumRecords() == 0)
		{
			createInitialRecord();	
		}
		else
		{
			loadInitialRecord();
		}
	}

	private void createInitialRecord()
		throws RecordStoreException
	{
		defaultTip = new Float(15);
		defaultTax = new Float(6);
		
		String strData = defaultTip + "|" + defaultTax;
		byte byteData[] = strData.getBytes();
		settingsRs.addRecord(byteData, 0, byteData.length);
	}
	
	private void loadInitialRecord()
		throws RecordStoreException
	{
		RecordEnumeration recordEnum = settingsRs.enumerateRecords(null, null, false);
		byte byteData[] = recordEnum.nextRecord();
		recordEnum.destroy();
		String dataString = new String(byteData);
		// The first '|' splits the text, so "15.0|6.0" gives tip "15.0" and tax "6.0".
		int separatorPos = dataString.indexOf('|');
		String tipString = dataString.substring(0, separatorPos);
		String taxString = dataString.substring(separatorPos+1);
		defaultTip = new Float(Float.parseFloat(tipString));
		defaultTax = new Float(Float.parseFloat(taxString));
	}

	
	public void saveSettings() throws RecordStoreException
	{
		String strData;
		byte byteData[];
		RecordEnumeration recordEnum = settingsRs.enumerateRecords(null, null, false);
		// The first record's id is reused so setRecord replaces the stored values instead of
		// adding a second record.
		int recordId = recordEnum.nextRecordId();
		recordEnum.destroy();

		strData = defaultTip + "|" + defaultTax;
		byteData = strData.getBytes();
		settingsRs.setRecord(recordId, byteData, 0, byteData.length);
	}
	
}
