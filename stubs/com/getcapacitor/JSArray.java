// Stand-in for Capacitor's Android API (com.getcapacitor.JSArray): a JSONArray.
package com.getcapacitor;

import org.json.JSONArray;

public class JSArray extends JSONArray {
}
