/*
 * Keeps four settings (width, height, phone number and a first-time flag) in public fields and
 * stores them in an XML file on external storage. init makes the directory and the file when they
 * are missing and writes the current field values into a new file, then calls loadConfiguration to
 * read the file back into the fields. writeConfiguration serializes the fields and overwrites the
 * file, so callers change the public fields and then call it to save them.
 */
package com.obvolia.ringtonemanager;

import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

class XmlCfgAccessor extends ConfigurationAccessor {
	/**
	 * Resolved once, when the class loads, from the external storage directory at that moment.
	 */
	private static final String CONFIGURATION_DIR = Environment.getExternalStorageDirectory() + "/obvolia/ringtone/cfg";
	private static final String CONFIGURATION_FILE = CONFIGURATION_DIR + "/configuration.xml";
	
	private String mDir = "";
	private String mFile = "";
	public int mWidth = 0;
	public int mHeight = 0;
	/**
	 * These initial values (0, 0, true, "") are what a new file receives and what remains for any
	 * tag the file lacks.
	 */
	public boolean mIsFirstTime = true;
	public String mPhoneNumber = "";
	
	public XmlCfgAccessor() {
		mDir = CONFIGURATION_DIR;
		mFile = CONFIGURATION_FILE;
	}

	@Override
	public void init() {	
		// 配置文件及其目录在初始化时确保其存在
        File cfgDir = new File(mDir);
        if(!cfgDir.exists() || !cfgDir.isDirectory()) {
        	// The result of mkdirs is ignored; if it fails, createNewFile below throws an
        	// IOException, which is caught and logged.
        	cfgDir.mkdirs();
        }
        
        File cfgFile = new File(mFile);
        if(!cfgFile.exists()) {
        	try {
				cfgFile.createNewFile();
				// A new empty file gets the current values written at once, so the load that
				// follows parses a complete document instead of an empty file.
				writeConfiguration();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        // Runs even right after a fresh write, so the fields always end up matching what the file
        // holds.
        loadConfiguration();
	}

	@Override
	public void loadConfiguration() {
		try (FileInputStream fis = new FileInputStream(mFile)) {
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例 
			parser.setInput(fis, "UTF-8"); //设置输入流 并指明编码方式 
			int eventType = parser.getEventType(); 
			String nodeName = ""; 
			while (eventType != XmlPullParser.END_DOCUMENT) { 
				// getName returns null for events that are not tags, but nodeName is only used
				// under START_TAG.
				nodeName = parser.getName(); 
				switch (eventType) {
				case XmlPullParser.START_TAG: 
					if (nodeName.equals("width")) {
						String value = parser.getAttributeValue("", "value");
						// A missing or non-numeric value makes parseInt throw, which the outer
						// catch logs and which stops the parse; fields read earlier keep their new
						// values and later ones keep their old values.
						mWidth = Integer.parseInt(value);
					} else if (nodeName.equals("height")) {
						String value = parser.getAttributeValue("", "value");
						mHeight = Integer.parseInt(value);
					} else if (nodeName.equals("phone")) {
						String value = parser.getAttributeValue("", "value");
						mPhoneNumber = value;
					} else if (nodeName.equals("first_time")) {
						String value = parser.getAttributeValue("", "value");
						// Any value other than "yes", including "no", sets the flag to false.
						if(value.equals("yes")) {
							mIsFirstTime = true;
						} else {
							mIsFirstTime = false;
						}
					} 
					break; 
				case XmlPullParser.END_TAG: 
					break; 
				} 
				eventType = parser.next(); 
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void writeConfiguration() {
		XmlSerializer serializer = Xml.newSerializer();
		// The whole document is built in memory before the file is opened, so an error while
		// serializing leaves the existing file unchanged.
		StringWriter writer = new StringWriter();
		File cfgFile = new File(mFile);
		try { 
			serializer.setOutput(writer); 
			serializer.startDocument("UTF-8", true); 
			serializer.startTag("", "cfg"); 
			{
				serializer.startTag("", "width"); 
				serializer.attribute("", "value", Integer.toString(mWidth)); 
				serializer.endTag("", "width"); 
			}
	        {
	        	serializer.startTag("", "height"); 
				serializer.attribute("", "value", Integer.toString(mHeight)); 
				serializer.endTag("", "height"); 
	        }
	        {
	        	serializer.startTag("", "phone"); 
				serializer.attribute("", "value", mPhoneNumber); 
				serializer.endTag("", "phone");
	        }
	        {
	        	serializer.startTag("", "first_time"); 
				serializer.attribute("", "value", mIsFirstTime ? "yes" : "no"); 
				serializer.endTag("", "first_time");
	        }
			serializer.endTag("", "cfg"); 
			serializer.endDocument(); 
			
			// createNewFile does nothing when the file exists, and the FileOutputStream that
			// follows truncates the file and replaces its content.
			cfgFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(cfgFile);
			fos.write(writer.toString().getBytes());
			fos.close();
		} catch (Exception e) {
	         e.printStackTrace();
		} 

	}
}
