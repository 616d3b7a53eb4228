/*
 * Turns a device reply that carries XML after some leading bytes into JSON text, and wraps XML in
 * an HTTP POST request for sending. Both xmlTojson variants read the whole stream, decode it as
 * UTF-8, drop everything before the first "<juan", and run an XmlPullParser over the rest. They
 * keep only element names and attributes, never element text. The one-argument variant gathers
 * every element into a JSONObject, while the two-argument variant builds a string by hand for just
 * the first element below the root. Parse failures are printed, and whatever was built so far is
 * returned.
 */
package com.nordatra.video;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlUtil {

	/**
	 * Marker that locates the start of the XML. Bytes before its first occurrence are discarded,
	 * and when it does not occur neither variant parses anything. The search is case-sensitive,
	 * unlike the tag matching in the one-argument variant.
	 */
	private static final String START_HEAD = "<juan";
	/**
	 * Chunk size for copying the input stream into memory; it does not cap the total amount read.
	 */
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * These element names are collected by the one-argument xmlTojson into JSON arrays, one object
	 * per occurrence. They also serve as the output keys, always in this lowercase form, even when
	 * the tag was written in another case.
	 */
	private static final String color = "color";
	private static final String encode = "encode";
	private static final String encodesub = "encodesub";
	private static final String record = "record";
	private static final String detection = "detection";
	private static final String ptz = "ptz";
	private static final String sensor = "sensor";
	private static final String screen = "screen";
	
	
	
	/**
	 * 将xml转换为json
	 */
	public static String xmlTojson(InputStream is) throws UnsupportedEncodingException{
		
		// The stream is drained to its end before parsing. An IOException stops the copy, and the
		// bytes read so far are still decoded and parsed.
		ByteArrayOutputStream bis = new ByteArrayOutputStream();
		byte accept_t[] = new byte[BUFFER_SIZE];
		try {
			int accept_length;
			while ((accept_length = is.read(accept_t, 0, BUFFER_SIZE)) != -1) {
				bis.write(accept_t, 0, accept_length);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String acceptStr = new String(bis.toByteArray(), "UTF-8");

		int start = acceptStr.indexOf(START_HEAD);
		
		// The result object comes with one array per known element name. An array is added to the
		// result only when its element first appears, so a name that never occurs produces no key
		// at all.
		JSONObject AllObject = new JSONObject();
		JSONArray Colorarray = new JSONArray();
		JSONArray Encodearray = new JSONArray();
		JSONArray Encodesubarray = new JSONArray();
		JSONArray Recordarray = new JSONArray();
		JSONArray Detectionarray = new JSONArray();
		JSONArray Ptzarray = new JSONArray();
		JSONArray Sensorarray = new JSONArray();
		JSONArray Screenarray = new JSONArray();
		
		
		// Without the marker, the method skips parsing and returns the empty object "{}".
		if (start != -1) {
			int end = acceptStr.length();
			String xmlStr = (String) acceptStr.subSequence(start, end);

			Log.d("XMLTOJSON", xmlStr + "");
			// parser xml
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(
					xmlStr.getBytes("UTF-8"));

			try {
				XmlPullParser mXmlPullParser = XmlPullParserFactory
						.newInstance().newPullParser();
				mXmlPullParser.setInput(xmlIs, "UTF-8");
				// next() runs at the top of each iteration, before the switch, so the initial
				// START_DOCUMENT event is consumed without passing through the switch.
				int parserTemp = mXmlPullParser.getEventType();

				// parser xml
				while (parserTemp != XmlPullParser.END_DOCUMENT) {
					parserTemp = mXmlPullParser.next();
					switch (parserTemp) {
					case XmlPullParser.START_DOCUMENT:
						Log.d("xml", "xml parser start");
						break;
					case XmlPullParser.START_TAG:
						// The root is matched case-insensitively and adds nothing itself. Its
						// descendants are handled on later iterations, because the loop visits
						// every START_TAG in document order whatever its depth, which flattens the
						// tree.
						if (mXmlPullParser.getName().equalsIgnoreCase("juan")) {

						}else {
							if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.color)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(mXmlPullParser.getAttributeName(i), mXmlPullParser.getAttributeValue(i));
								}
								
								Colorarray.put(objtemp);
								// Putting the same array again on each occurrence only replaces
								// the key with itself. For example, <encode a="1"/><encode a="2"/>
								// gives "encode":[{"a":"1"},{"a":"2"}].
								AllObject.put(XmlUtil.color, Colorarray);
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.encode)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(mXmlPullParser.getAttributeName(i), mXmlPullParser.getAttributeValue(i));
								}
								
								Encodearray.put(objtemp);
								AllObject.put(XmlUtil.encode, Encodearray);
					
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.encodesub)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Encodesubarray.put(objtemp);
								AllObject.put(XmlUtil.encodesub, Encodesubarray);
								
								
								
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.record)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Recordarray.put(objtemp);
								AllObject.put(XmlUtil.record, Recordarray);
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.detection)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Detectionarray.put(objtemp);
								AllObject.put(XmlUtil.detection, Detectionarray);
							
								
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.ptz)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Ptzarray.put(objtemp);
								AllObject.put(XmlUtil.ptz, Ptzarray);
								
								
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.sensor)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Sensorarray.put(objtemp);
								AllObject.put(XmlUtil.sensor, Sensorarray);
							
								
							}
							else if (mXmlPullParser.getName().equalsIgnoreCase(XmlUtil.screen)) {
								int acount = mXmlPullParser.getAttributeCount();
								JSONObject objtemp = new JSONObject();
								for (int i = 0; i < acount; i++) {
									objtemp.put(
											mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								
								Screenarray.put(objtemp);
								AllObject.put(XmlUtil.screen, Screenarray);
								
								
							}
							else
							{
								JSONObject obj = new JSONObject();
								int count = mXmlPullParser.getAttributeCount();
								for (int i = 0; i < count; i++) {
									obj.put(mXmlPullParser.getAttributeName(i),
											mXmlPullParser.getAttributeValue(i));
								}
								// Any other element becomes one object under its name as written.
								// A later element with the same name replaces the earlier one, so
								// <foo b="1"/><foo b="2"/> leaves "foo":{"b":"2"}.
								AllObject.put(mXmlPullParser.getName(), obj);
							}
							
							
						}
						
						break;
					case XmlPullParser.END_DOCUMENT:
						Log.d("xml", "xml to json over");
						break;
					}

				}

			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Log.d("XMLTOJSON", AllObject.toString());

		}
		
		return AllObject.toString();
	}
	
	/**
	 * The int argument is never read. This variant writes JSON by hand and stops after the first
	 * element below the root (and its envload), returning text like {"name":{"a":"1","b":"2"}}, or {}
	 * when there is none.
	 */
	public static String xmlTojson(InputStream is,int m) throws UnsupportedEncodingException{
		
		ByteArrayOutputStream bis = new ByteArrayOutputStream();
		byte accept_t[] = new byte[BUFFER_SIZE];
		try {
			int accept_length;
			while ((accept_length = is.read(accept_t, 0, BUFFER_SIZE)) != -1) {
				bis.write(accept_t, 0, accept_length);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		String acceptStr = new String(bis.toByteArray(), "UTF-8");

		// The JSON text is built here by appends. If the marker is missing, the buffer stays empty
		// and the method returns an empty string rather than "{}".
		StringBuffer strBufferJson = new StringBuffer();
		int start = acceptStr.indexOf(START_HEAD);
		// Set once the first element has been written, so the loop stops after a single element.
		boolean boolIsJson = false;

		if (start != -1) {
			int end = acceptStr.length();
			String xmlStr = (String) acceptStr.subSequence(start, end);

			Log.d("XMLTOJSON", xmlStr + "");
			// parser xml
			ByteArrayInputStream xmlIs = new ByteArrayInputStream(
					xmlStr.getBytes("UTF-8"));

			try {
				XmlPullParser mXmlPullParser = XmlPullParserFactory
						.newInstance().newPullParser();
				mXmlPullParser.setInput(xmlIs, "UTF-8");
				// Unlike the first variant, the switch sees the current event before next() is
				// called. That lets the initial START_DOCUMENT open the outer brace.
				int parserTemp = mXmlPullParser.getEventType();

				// parser xml
				while (parserTemp != XmlPullParser.END_DOCUMENT) {
					try {
						int acount;
						Log.d("xml", "xml parser start");
						switch (parserTemp) {
						case XmlPullParser.START_DOCUMENT:
							strBufferJson.append("{");
							Log.d("xml", "xml parser start");
							break;
						case XmlPullParser.START_TAG:
							// 节点开始：如果是juan根节点（及其下的envload节点），则跳到下一个开始标签
							if (mXmlPullParser.getName().equals("juan")) {
								Log.d("xml", "we find this juan ");
								// nextTag() throws XmlPullParserException if non-whitespace text
								// comes first; the loop then advances past any END_TAG until a
								// START_TAG or the end of the document is reached.
								int eventType=mXmlPullParser.nextTag();	//指向头类型的标签		
								while(eventType!=mXmlPullParser.START_TAG && eventType!=mXmlPullParser.END_DOCUMENT)
								{
									eventType=mXmlPullParser.next();
								}

								// envload is checked only as the first element under the root; any
								// other first element is written directly.
								if(eventType==mXmlPullParser.START_TAG && mXmlPullParser.getName().equals("envload"))
								{
									eventType=mXmlPullParser.nextTag();	//指向头类型的标签		
									while(eventType!=mXmlPullParser.START_TAG && eventType!=mXmlPullParser.END_DOCUMENT)
									{
										eventType=mXmlPullParser.next();
									}

								}
								// A root with no child element gives the empty object.
								if(eventType==mXmlPullParser.END_DOCUMENT)
								{
									strBufferJson.append("}");
									break;
								}
								
								
								

							}

							// Execution reaches this point directly for a non-root tag, or by
							// falling out of the root branch. In the second case the parser now
							// sits on the first child, so getName() names that child, not the
							// root.
							Log.d("isContent",
									"isContent:" + mXmlPullParser.getName());
							strBufferJson
									.append("\"" + mXmlPullParser.getName()
											+ "\":{");
							acount = mXmlPullParser.getAttributeCount();
							Log.d("count", "count:" + acount);

							// Every attribute but the last gets a trailing comma; the closing braces
							// end both the inner and the outer object.
							for (int i = 0; i < acount - 1; i++) {

								strBufferJson.append("\""
										+ mXmlPullParser.getAttributeName(i)
										+ "\":\""
										+ mXmlPullParser.getAttributeValue(i)
										+ "\",");
							}

							// An element with no attributes becomes an empty object.
							if (acount > 0) {
								// With one attribute, the loop above writes nothing and this step
								// writes it with no trailing comma. For example, <ptz speed="5"/>
								// gives "ptz":{"speed":"5"}.
								strBufferJson.append("\""
										+ mXmlPullParser.getAttributeName(acount-1)
										+ "\":\""
										+ mXmlPullParser.getAttributeValue(acount-1)
										+ "\"");
							}
							strBufferJson.append("}}");
							boolIsJson = true;
							break;

						case XmlPullParser.END_TAG:
							break;
						default:
							break;
						}

						// The parser advances before the stop check, so after the break it sits
						// one event past the written element. Nothing reads it afterwards because
						// the parser is local.
						parserTemp = mXmlPullParser.next();
						// 在这里一定要加上判断，因为上面的if中有对jsonbuffer追加了，所以在这里一旦得到验证，就直接跳出，不然会有很多节点得到
						if (boolIsJson) {
							break;
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.d("XMLTOJSON", strBufferJson.toString());

		}

		return strBufferJson.toString();
	}
	/**
	 * build http from xml file
	 */
	public static byte[] xmlParserhttp(String xml){

		// Content-Length counts the bytes of xml in the platform default charset. The whole
		// request is encoded in that same charset on return, so the header matches the body.
		byte[] xmlByte = xml.getBytes();
		// The request line and headers end with a blank CRLF line, then the body follows.
		// Connection: close asks the server to end the connection after replying. The Host value
		// is fixed rather than taken from an argument.
		String httpHandle = "POST /cgi-bin/gw.cgi HTTP/1.1"+"\r\n"
				+"Connection: close"+"\r\n" +
				"Content-Length: "+xmlByte.length +"\r\n" +
				"Host:203.0.113.10:8088"+"\r\n"+"\r\n"+xml;
		Log.d("xumUtil",httpHandle);
		return httpHandle.getBytes();
	}
	
	
}
