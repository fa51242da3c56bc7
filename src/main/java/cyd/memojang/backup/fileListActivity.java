/*
 * Lets the user browse external storage, starting in its Download folder, and return the chosen
 * file's path. setFileArItem lists currentPathString into fileArItem, adds current-folder and
 * parent entries unless at the storage root, and sorts; setFileListAdapter then binds a new
 * FileListAdapter. Tapping a folder or the parent entry changes currentPathString and repeats both
 * steps; tapping a file finishes with RESULT_OK and the full path under the "restore file" extra.
 * Tapping the current-folder row does nothing.
 */
package cyd.memojang.backup;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.renrirel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class fileListActivity extends Activity {

    final int FILE = 1;
    final int DIRECTORY = 2;
    final int BACK = 3;
    final int CURRENT = 4;
    /**
     * Browsing top: at this path no current or parent rows are added.
     */
    String sdcardPathString = Environment.getExternalStorageDirectory().toString();
    String currentPathString = Environment.getExternalStorageDirectory().toString() + "/" + Environment.DIRECTORY_DOWNLOADS;
    /**
     * Sorts by type descending: CURRENT (4), BACK (3), DIRECTORY (2), FILE (1). Within a type,
     * names are compared by raw char value, so "Zeta" sorts before "alpha". When one name is a
     * prefix of the other, the shorter one sorts first.
     */
    Comparator<fileListItem> comparatorFileList = new Comparator<fileListItem>() {
        @Override
        public int compare(fileListItem o1, fileListItem o2) {
            int result;
            // Yields 1 when o1's type is lower, so higher types come first.
            result = (o1.type < o2.type ? 1 : (o1.type == o2.type ? 0 : -1));
            if (result == 0) {
                char[] d = o1.filenameString.toCharArray();
                char[] e = o2.filenameString.toCharArray();
                // Compares only positions both names have; the length check below breaks the tie.
                for (int i = 0; i < d.length; i++) {
                    if (i < e.length) {
                        if (d[i] > e[i]) return 1;
                        else if (d[i] < e[i]) return -1;
                    }
                }
                // For example "ab" vs "abc": the shared chars match, so 2 vs 3 gives -1.
                result = Integer.compare(d.length, e.length);
            }

            return result;
        }
    };
    ListView mainListView;
    /**
     * Rebuilt in place by setFileArItem and read by the click handler by position; positions match
     * the adapter's clones only because a new adapter is bound after each rebuild.
     */
    ArrayList<fileListItem> fileArItem;


    private void retrieveDirectory() {

        setFileArItem();
        setFileListAdapter();
    }


    private void setFileArItem() {

        // Rebuilds the list for currentPathString, first creating that directory if
        // it does not exist.
        fileArItem.clear();
        File file = new File(currentPathString);

        if (!file.exists()) {
            // mkdir makes only the last path part and its result is ignored; listing an absent
            // folder gives null.
            file.mkdir();
        }

        File lists[] = null;
        try {
            // listFiles returns null if the path is not a readable folder; a SecurityException
            // also leaves it null.
            lists = file.listFiles();
        } catch (SecurityException e) {
        }

        if (!currentPathString.equals(sdcardPathString)) {
            fileArItem.add(new fileListItem(CURRENT, currentPathString, "image", "title"));
            int index;
            char[] currentPathChars = currentPathString.toCharArray();
            // Finds the last '/': for "/storage/emulated/0/Download" the parent is
            // "/storage/emulated/0". A path with no '/' after index 0 gives "".
            for (index = currentPathChars.length - 1; index > 0; index--) {
                if (currentPathChars[index] == '/') {
                    break;
                }
            }
            // The parent path goes in the name field, which is what the BACK row displays.
            fileArItem.add(new fileListItem(BACK, currentPathString.substring(0, index), "image", "title"));
        }

        if (lists != null) {
            for (int i = 0; i < lists.length; i++) {

                if (lists[i].isFile()) {
                    fileArItem.add(new fileListItem(FILE, lists[i].getName(), "image", "title"));
                } else {
                    fileArItem.add(new fileListItem(DIRECTORY, lists[i].getName(), "image", "title"));
                }

            }
        }

        // After sorting, CURRENT is first, BACK second, then folders, then files.
        Collections.sort(fileArItem, comparatorFileList);

    }


    private void setFileListAdapter() {
        FileListAdapter adapter = new FileListAdapter(this, R.layout.oneimage_onetext, fileArItem);
        mainListView.setAdapter(adapter);
        mainListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                int index;

                switch (fileArItem.get(position).getType()) {
                    case FILE:
                        Intent intent = new Intent();
                        // For example "/storage/emulated/0/Download" plus "123.txt" gives
                        // "/storage/emulated/0/Download/123.txt".
                        intent.putExtra("restore file", currentPathString + "/" + fileArItem.get(position).getFilenameString());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case DIRECTORY:
                        currentPathString += "/" + fileArItem.get(position).getFilenameString(); //폴더의 절대경로를 받아옴
                        setFileArItem();
                        setFileListAdapter();
                        break;
                    case BACK:
                        char[] currentPathChars;
                        currentPathChars = currentPathString.toCharArray();
                        // Recomputes the parent the same way setFileArItem did, giving the path
                        // shown in the BACK row.
                        for (index = currentPathChars.length - 1; index > 0; index--) {
                            if (currentPathChars[index] == '/') {
                                break;
                            }
                        }
                        currentPathString = currentPathString.substring(0, index);
                        setFileArItem();
                        setFileListAdapter();
                        break;
                    default:
                        break;
                }


            }
        });


    }


    /**
     * Returns the MediaStore DATA column from the first row the Uri resolves to, or null when the
     * query gives no cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) return null;
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filelist);

        // Must exist before retrieveDirectory, since setFileArItem clears it first.
        fileArItem = new ArrayList<fileListItem>();

        mainListView = findViewById(R.id.fileList);
        retrieveDirectory();
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
