package rateapp;

/**
 * Marks a screen that hosts the privacy settings, where consent can be asked for again.
 */
public interface GdprConsentListener {
}
