/*
 * Declares no fields or methods, so its instances hold no state.
 */
package com.velmenia.mobile.models;

public class WizardTicket {
}
