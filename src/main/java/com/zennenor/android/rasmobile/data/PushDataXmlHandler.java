/*
 * Reads the push data file in the layout PushDataStore.toXml writes. Element text is buffered
 * between start and end events. A closing MESSAGE turns the text into the current message, a
 * closing PUSH_DATA appends that message to the list, and a closing PUSH_DATA_LAST_CHECKED sets
 * the last-checked message.
 */
package com.zennenor.android.rasmobile.data;

import java.util.ArrayList;

import com.zennenor.android.rasmobile.push.PushManager.PushMessage;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class PushDataXmlHandler  extends DefaultHandler  {
    
    private final static String TAG = PushDataXmlHandler.class.getSimpleName();


    private ArrayList<PushMessage> messages = new ArrayList<PushMessage>();
    private String currentTag = null;
    private PushMessage currentMessage = null;
    private PushMessage lastChecked = null;
    private StringBuilder text = new StringBuilder();
    
    public PushDataXmlHandler() {
        super();
    }
    
    public PushMessage getLastChecked() {
    	return lastChecked;
    }
    
    /**
     * The handler appends into the given list, so the caller's list fills as parsing goes.
     */
    public void setMessages(ArrayList<PushMessage> messages) {
    	this.messages = messages;
    }

    @Override
    public void characters(char[] ch, int start, int length){

        String val = new String(ch, start, length);
        // Text is collected here and parsed when its element closes; whitespace-only text is ignored.
        // currentTag is the last opened element other than PUSH_DATA and is not reset when an element closes.
        text.append(val);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        super.endElement(uri, localName, qName);

        String val = text.toString();
        // Cleared at every start and end, so only the text directly inside the closing element,
        // after its last child, is seen.
        text.setLength(0);
        // MESSAGE and PUSH_DATA_LAST_CHECKED are matched case-sensitively, while PUSH_DATA below
        // is matched ignoring case.
        if(!val.trim().equals("") && localName.equals("MESSAGE")) {
    		currentMessage = PushMessage.fromJson(val);
    	}
        
        if (!val.trim().equals("") && localName.equals("PUSH_DATA_LAST_CHECKED")) {
        	lastChecked = PushMessage.fromJson(val);
        }

        if(localName.equalsIgnoreCase("PUSH_DATA")) {
        	// A PUSH_DATA with no readable MESSAGE adds nothing; with several MESSAGE elements,
        	// only the last is kept.
        	if (currentMessage != null) {
        		messages.add(currentMessage);
        	}
        	
            currentMessage = null;
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        super.startElement(uri, localName, qName, attributes);
        text.setLength(0);
        if(!localName.equalsIgnoreCase("PUSH_DATA")){
            currentTag = localName;
        }
    }


}
