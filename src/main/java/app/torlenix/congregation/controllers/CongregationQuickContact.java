/*
 * A plain holder, built fresh by getQuickContactDetails and read by the Quick Contact password
 * dialog.
 */
package app.torlenix.congregation.controllers;

import java.util.LinkedHashMap;

/**
 * What the Quick Contact menu item sends: the message, its recipient, the password that guards it
 * and the mailing lists (list name -> URL of a plain-text list, one address per line).
 */
public class CongregationQuickContact {
	public String password;
	public String email;
	public String subject;
	public String message;
	/**
	 * Insertion order is the order in which the dialog's spinner shows the list names.
	 */
	public LinkedHashMap<String, String> availableLists = new LinkedHashMap<String, String>();
}
