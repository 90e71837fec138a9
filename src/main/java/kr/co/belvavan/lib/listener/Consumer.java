/*
 * Callback contract with one hook for a successful outcome and one for an error.
 */
package kr.co.belvavan.lib.listener;

public interface Consumer {
    void onSuccess();

    void onError();
}
