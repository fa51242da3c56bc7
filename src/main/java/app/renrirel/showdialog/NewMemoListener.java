/*
 * Declares a callback whose single method takes a boolean deleteFragment flag.
 */
package app.renrirel.showdialog;

public interface NewMemoListener {
    public void newMemo(boolean deleteFragment);
}
