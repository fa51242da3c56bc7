/*
 * Two callbacks a host implements to add an image or edit one.
 */
package app.renrirel.showdialog;

public interface ImageActionListener {
        void addImage();
        void editImage();
}
