package Listener;

/**
 * The type of the listener OptionActivity.urlTask stores; nothing calls it.
 */
public interface OnDataFinishedListener {
}
