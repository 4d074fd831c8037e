/*
 * Declares no members, so it carries only what TileNew defines.
 */
package com.velmenia.mobile.models;

public class WizardAsset extends TileNew {
}
