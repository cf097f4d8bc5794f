/*
 * A plain description of one form field, made by the congregation's getFormFields.
 */
package app.torlenix.congregation.controllers;

import java.util.LinkedHashMap;

/**
 * One field of a contact form, as FormController builds and reads it.
 */
public class CongregationFormField {
	public enum CongregationFieldTypes {
		TEXT,
		TEXTAREA,
		CHECKBOX,
		SELECT,
		RECEIVERS
	}

	public String fieldName;
	public boolean required;
	/**
	 * The constructor never sets this, so it stays null unless assigned.
	 */
	public String defaultValue;
	/** android.text.InputType flags */
	public int validationType;
	public CongregationFieldTypes fieldType;
	/** The choices of SELECT and RECEIVERS fields: shown name -> value */
	public LinkedHashMap<String, String> listValues = new LinkedHashMap<String, String>();

	/**
	 * Sets every field but defaultValue. listValues starts empty and keeps insertion order, so
	 * choices appear in the order added.
	 */
	public CongregationFormField(String fieldName, CongregationFieldTypes fieldType, int validationType, boolean required) {
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.validationType = validationType;
		this.required = required;
	}
}
