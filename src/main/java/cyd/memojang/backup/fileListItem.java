/*
 * Holds one row of the file browser, a type code, a name, an image path and a title, and can be
 * written to and read back from a Parcel. writeToParcel and readFromParcel use the same order
 * (type, name, image path, title); any change to one must be made to the other. clone copies the
 * four fields into a new item, which FileListAdapter uses to keep its own list.
 */
package cyd.memojang.backup;

import android.os.Parcel;
import android.os.Parcelable;

public class fileListItem implements Parcelable{

    // 파일 목록의 한 아이템 내용
    String filenameString;
    String filetitleString;
    String imagePathString;
    int type; //1=파일, 2=폴더, 3=상위 폴더, 4=현재 폴더


    public fileListItem(int type, String filenameString, String imagePathString, String filetitleString) {
        this.type = type;
        this.filenameString = filenameString;
        this.imagePathString = imagePathString;
        this.filetitleString = filetitleString;
    }

    public fileListItem(Parcel parcel) {
        readFromParcel(parcel);
    }


    private void readFromParcel(Parcel parcel) {
        type = parcel.readInt();
        filenameString = parcel.readString();
        imagePathString = parcel.readString();
        filetitleString = parcel.readString();
    }


    /**
     * Raw Creator; createFromParcel goes through the Parcel constructor, so it reads fields in
     * readFromParcel's order.
     */
    public static final Creator CREATOR = new Creator() {
        public fileListItem createFromParcel(Parcel in) {
            return new fileListItem(in);
        }

        public fileListItem[] newArray(int size) {
            return new fileListItem[size];
        }
    };

    /**
     * Builds the copy with the no-argument constructor rather than super.clone. The strings are
     * immutable, so the copy is independent of the original.
     */
    public fileListItem clone() {
        fileListItem temp = new fileListItem();
        temp.type = type;
        temp.filenameString = filenameString;
        temp.imagePathString = imagePathString;
        temp.filetitleString = filetitleString;
        return temp;
    }


    public int getType() {
        return type;
    }

    public String getFilenameString() {
        return filenameString;
    }


    public String getFiletitleString() {
        return filetitleString;
    }

    public String getImagePathString() {
        return imagePathString;
    }


    public void setType(int type) {
        this.type = type;
    }


    public void setFilenameString(String filenameString) {
        this.filenameString = filenameString;
    }


    public void setFiletitleString(String filetitleString) {
        this.filetitleString = filetitleString;
    }

    public void setImagePathString(String imagePathString) {
        this.imagePathString = imagePathString;
    }

    /**
     * Leaves every string null and type 0, which matches no row type, so an adapter would leave
     * that row's text and icon as the layout defines them.
     */
    public fileListItem() {
    }


    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(type);
        parcel.writeString(filenameString);
        parcel.writeString(imagePathString);
        parcel.writeString(filetitleString);
    }


}
