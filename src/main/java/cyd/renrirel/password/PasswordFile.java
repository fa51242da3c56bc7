/*
 * Keeps the password signature in the app-private file password.txt: it checks for the file,
 * deletes it, writes a byte array into it and reads it back whole. Reads and writes report failure
 * by returning null or false, not by throwing.
 */
package cyd.renrirel.password;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PasswordFile {

    static final byte ERROR_PASSWORD[] = {0x5E, 0x40, 0x26, 0x25, 0x21, 0x28, 0x2A, 0x3B, 0x2B, 0x5E};

    public static void deletePasswordFile(Context context){
        File file = new File(context.getFilesDir(), "password.txt");
        // A missing file is not an error; nothing happens.
        if(file.exists()) file.delete();
    }

    public static boolean isPasswordFile(Context context){
        File file = new File(context.getFilesDir(), "password.txt");
        return file.exists();
    }

    public static byte[] readPasswordFile(Context context){
        byte[] buffer;
        try(FileInputStream fis = context.openFileInput("password.txt")){
            // The buffer is sized by available(), the number of bytes left in the freshly opened
            // file.
            buffer = new byte[fis.available()];
            // An empty file holds no signature: it is read as a damaged file.
            if(buffer.length == 0) return null;
            while((fis.read(buffer)) != -1){
            }
            return buffer;
        }catch(IOException e){
            return null;
        }
    }

    public static boolean savePasswordFile(byte[] value, Context context) {
        //값 파일에 저장
        try(FileOutputStream fos = context.openFileOutput("password.txt", Context.MODE_PRIVATE)){
            // With MODE_PRIVATE the file is overwritten, so only the latest signature is kept.
            fos.write(value);
            return true;
        }catch(Exception e){
            return false;
        }
     }
}
