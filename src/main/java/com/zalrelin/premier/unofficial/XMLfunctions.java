/*
 * Three static helpers that turn a feed address into values. getXML downloads a body as text,
 * XMLfromString parses that text into a DOM document, and getValue reads the text of one element.
 * The first two catch every exception, log it and return null, so a caller chaining them must
 * check for null before the next step. None of them read the Context they are given.
 */
package com.zalrelin.premier.unofficial;

import android.content.Context;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

//-------------------------------------------------------------------------------//
//
//	Fetches an XML feed and reads values out of its elements
//
//-------------------------------------------------------------------------------//

public class XMLfunctions {

	// Get the body of the given address as a string
	public static String getXML(Context context, String url) {
		try {
			// A new client is built on every call; the status code is never looked at, so any
			// response that arrives gives its body back, and only a thrown exception (unreachable
			// host, bad address) leads to null.
			HttpClient hc = new DefaultHttpClient();
			HttpResponse rp = hc.execute(new HttpGet(url));
			// UTF-8 is only the fallback here: EntityUtils uses a charset named in the response's
			// Content-Type when there is one.
			return EntityUtils.toString(rp.getEntity(), "UTF-8");
		} catch (Exception e) {
			Log.e("XMLfunctions", "Error loading XML", e);
			return null;
		}
	}

	// Parse a string into a DOM document
	public static Document XMLfromString(Context context, String xml) {
		try {
			// A fresh builder with the factory defaults, so not namespace-aware; a null xml makes
			// StringReader throw, which the catch turns into null.
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		} catch (Exception e) {
			Log.e("XMLfunctions", "Error parsing XML", e);
			return null;
		}
	}

	// Text of the first child element of the given name
	public static String getValue(Context context, Element item, String name) {
		// Needs at least one match: with none, item(0) is null and this throws
		// NullPointerException. getElementsByTagName searches all descendants in document order,
		// so a deeper element of the same name can be found, not only a direct child.
		return item.getElementsByTagName(name).item(0).getTextContent();
	}
}
