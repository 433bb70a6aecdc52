/*
 * Fetches a web page's text over HTTP with the Apache client and parses an XML source into DOM
 * nodes. Fetch errors are printed and folded into the returned string. Parse errors reach the
 * caller as exceptions.
 */
package com.valrevia.vericard.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HttpFile {

	private HttpFile() {
	}

	/**
	 * The body is read only when the status is 200 and lines are joined without separators, so
	 * "a\nb" becomes "ab". If an exception interrupts reading, the text gathered so far is
	 * returned; otherwise failures give "".
	 */
	public static String GetHtmlFile(String getURL) {
		final HttpGet httpRequest = new HttpGet(getURL);
		final HttpClient httpclient = new DefaultHttpClient();
		InputStream instream = null;
		String returnstr = "";
		try {
			final HttpResponse httpResponse = httpclient.execute(httpRequest);

			if (httpResponse != null) {
				final HttpEntity entity = httpResponse.getEntity();
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					instream = entity.getContent();

					if (instream != null) {
						String inputLine = "";

						final BufferedReader reader = new BufferedReader(
								new InputStreamReader(instream));

						while ((inputLine = reader.readLine()) != null) {
							returnstr = returnstr + inputLine;
						}
					}
				}
			}
		} catch (final ClientProtocolException e) {
			e.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// The stream is closed here so it is released on both the success and the exception
			// paths.
			if (instream != null) {
				try {
					instream.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnstr;
	}

	/**
	 * path is handed to DocumentBuilder.parse as a URI. The result holds every descendant of the
	 * root element with the given tag name, in document order, and excludes the root itself. null
	 * is returned only if the factory, builder, document or root comes back null.
	 */
	public static NodeList getXmlNodes(String path, String NodeName)
			throws Exception {
		final DocumentBuilderFactory builderFactory = DocumentBuilderFactory
				.newInstance();
		if (builderFactory != null) {
			// Keep external entities from being resolved where the parser supports it
			try {
				builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException ignored) {
			}
			final DocumentBuilder builder = builderFactory
					.newDocumentBuilder();
			if (builder != null) {
				final Document document = builder.parse(path);
				if (document != null) {
					final Element rootElement = document.getDocumentElement();
					if (rootElement != null) {
						final NodeList nodeList = rootElement
								.getElementsByTagName(NodeName);
						return nodeList;
					}
				}
			}
		}
		return null;
	}
}
