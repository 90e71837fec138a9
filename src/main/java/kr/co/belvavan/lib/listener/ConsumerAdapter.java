/*
 * Routes both success and error to onAccept, an empty hook that subclasses can override to handle
 * either outcome in one place.
 */
package kr.co.belvavan.lib.listener;

public class ConsumerAdapter implements Consumer {

    public void onAccept() {

    }

    @Override
    public void onSuccess() {
        onAccept();
    }

    @Override
    public void onError() {
        onAccept();
    }
}
