package rateapp;

/**
 * Contrato con el resultado del consentimiento
 */
public interface ConsentCallback {
  /**
   * Called with the outcome of the consent flow.
   */
  void onResult(boolean success);
}
