/*
 * Keeps an in-memory catalogue of saved memos in four static, index-aligned lists (file name,
 * date, thumbnail, selection flag) that every caller in the process shares. refreshMemoData
 * rebuilds the catalogue from the app's private files. It picks qualifying names and sorts them in
 * descending order, derives the dates, moves matching images from the SD-card folder into internal
 * storage, then loads one thumbnail per memo and clears all selections. The static accessors then
 * read or edit entries by position, so callers must refresh before indexing.
 */
package app.renrirel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.widget.Toast;

import app.bitmap.BitmapUtils;
import app.bitmap.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MemoManager {
	
	Context mContext;
	
	public MemoManager(Context context) {
		mContext = context;
	}

	public static final int FIRST_CHECK = 111;
    public static final int NOT_FIRST_CHECK = 112;
    public static final int NONE_CHECK = 113;

	
	/**
	 * Entry i of each list describes the same memo, so every insert or removal must touch all four
	 * lists at the same index to keep them aligned.
	 */
	private static class MemoLists{
		public static ArrayList<String> renrirelFileName;
    	public static ArrayList<Long> memoDate;
    	public static ArrayList<Bitmap> imageArray;
    	public static ArrayList<Boolean> check;
    	
    	static{
    		renrirelFileName = new ArrayList<String>();
        	memoDate = new ArrayList<Long>();
        	imageArray = new ArrayList<Bitmap>();
        	check = new ArrayList<Boolean>();
    	}
    }    
    
    public static void addMemo(Context context, int index, long memoDate, String memoFileName, boolean check){
 	    
    	MemoLists.memoDate.add(index, memoDate);
	    MemoLists.renrirelFileName.add(index,  memoFileName);
    	    	
    	// The thumbnail is built from the file name just stored at index, so the name must be
    	// inserted before this call.
    	MemoLists.imageArray.add(index, BitmapUtils.getOverlayBitmap(MemoLists.renrirelFileName.get(index), context, 6, false));
	    
		MemoLists.check.add(index,check);

    }
    
    /**
     * Index must be within 0..size-1; otherwise the first remove throws before any list changes.
     */
    public static void removeMemo(int index){
    	
	    MemoLists.renrirelFileName.remove(index);
	    MemoLists.memoDate.remove(index);
	    MemoLists.imageArray.remove(index);
	    MemoLists.check.remove(index);
       
    }
    
    public static Bitmap getBitmap(int index){
    	return MemoLists.imageArray.get(index);
    }
    
    public static boolean isChecked(int index){
    	if(MemoLists.memoDate != null)
    		return MemoLists.check.get(index);
    	else
    		return false; 
    }
    
    /**
     * An out-of-range index is ignored silently instead of throwing.
     */
    public static void setMemoCheck(int index, boolean check){
    	try{
    		MemoLists.check.set(index, check);
    	}catch(IndexOutOfBoundsException e){
    		
    	}
    }

    
    public static int getMemoCount(){
    	if(MemoLists.memoDate != null)
        	return MemoLists.check.size();
    	else
    		return 0;
    }
    
    public static Long getMemoDate(int index){
    	if(MemoLists.memoDate != null)
    		return MemoLists.memoDate.get(index);
    	else
    		return 0L;
    }
    
    public static int countSelectedMemo(){
    	int count = 0;
    	for(int i=0; i<MemoLists.check.size(); i++){
    		if(MemoLists.check.get(i)){
    			count++;
    		}
    	}
    	return count;
    }
    
    /**
     * An out-of-range position yields a single space instead of an exception.
     */
    public static String getFileName(int index){
    	try{
    		return MemoLists.renrirelFileName.get(index);
    	}
    	catch(IndexOutOfBoundsException e){
    		return " ";
    	}
    }
    
    public void refreshMemoData (){

        String[] renrirelFolder = mContext.fileList();

        int memosize = 0;
        int index =0;

        // A name counts as a memo when it is longer than 10 characters and its fifth character
        // from the end is 'b'; for example, 1234567890b.png qualifies.
        for(int i = 0; i < renrirelFolder.length; i++)
            if(renrirelFolder[i].length()>10)
                if((renrirelFolder[i].toCharArray())[renrirelFolder[i].length()-5] == 'b')
                    memosize++;


        // With no memos, the lists keep their previous contents and only a toast is shown.
        if(memosize == 0){
        	print_message(R.string.nosavedmemo);
            return;
        }

        // 파일 이름 Sort을 위한 String 배열
        String[] sortString = new String[memosize];

        // 배열 채우기.
        for(int i = 0; i < renrirelFolder.length; i++)
           if(renrirelFolder[i].length()>10)
                if((renrirelFolder[i].toCharArray())[renrirelFolder[i].length()-5] == 'b'){
                    // Drops the last five characters, so 1234567890b.png gives the key 1234567890.
                    sortString[index] = renrirelFolder[i].substring(0, renrirelFolder[i].length()-5);
                    index++;
                    }

        // 파일이름 역순 Sort
        Arrays.sort(sortString, Collections.reverseOrder());

        // 멤버변수 초기화
        MemoLists.memoDate.clear();
        MemoLists.renrirelFileName.clear();

        // Sort된 정보를 이용해서 배열리스트 채우기
        for(int j =0; j<memosize; j++){

            String temp = sortString[j];

            try{
            	// The key is parsed as the memo date; a non-numeric key records 0, so its internal
            	// image path becomes 0s.png.
            	MemoLists.memoDate.add(Long.parseLong(temp));
            }catch(NumberFormatException e){
            	MemoLists.memoDate.add(0L);
            }
            // The stored name adds .png back onto the key, so 1234567890b.png is listed as
            // 1234567890.png.
            MemoLists.renrirelFileName.add(temp +".png");

        }


        if(MemoLists.renrirelFileName == null)
        	return;
        
        // SD cad에 저장된 파일을 내부저장소로 이동해주는 부분
        for(int i = 0; i < MemoLists.renrirelFileName.size(); i++){

            String path = RenrirelActivity.SDcardRenrirelPathString+ MemoLists.renrirelFileName.get(i);
    	    File check_file =new File(path);
            
            // Moving stops at the first memo that has no file in the SD-card folder; later memos
            // are not checked.
            if(!check_file.exists())
        		break;

            String internal_path = RenrirelActivity.InternalMemoryPathString+ MemoLists.memoDate.get(i)+"s.png";

    		try{
    		    // The source is deleted only after the copy succeeds; on IOException both files
    		    // are left as they were.
    		    FileUtils.copyFile(check_file , new File(internal_path));
    		    check_file.delete();
    		}catch(IOException e){
    		}
        }

        MemoLists.imageArray.clear();
        String path;
        // Each memo gets exactly one thumbnail: the internal image when it decodes, otherwise one
        // generated from the file name, including when decoding runs out of memory.
        for(int i = 0; i < MemoLists.memoDate.size(); i++){
        	path = RenrirelActivity.InternalMemoryPathString+ MemoLists.memoDate.get(i)+"s.png";

        	if(new File(path).exists()){
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    Bitmap img = BitmapFactory.decodeFile(path, options);
                    if(img==null)
                    	MemoLists.imageArray.add(i, BitmapUtils.getOverlayBitmap(MemoLists.renrirelFileName.get(i), mContext, 6, false));
                    else
                    	MemoLists.imageArray.add(i, img);
                }catch (OutOfMemoryError e) {
                	MemoLists.imageArray.add(i, BitmapUtils.getOverlayBitmap(MemoLists.renrirelFileName.get(i), mContext, 6, false));
                }
        	}
        	else
        		MemoLists.imageArray.add(i, BitmapUtils.getOverlayBitmap(MemoLists.renrirelFileName.get(i), mContext, 6, false));
        }
        
        // 선택상태 초기화
        MemoLists.check.clear();
        // index equals memosize here, so every memo starts unselected and the check list has the
        // same length as the other three.
        for(int i = 0; i < index; i++){
           MemoLists.check.add(false);
        }
    }   

    private void print_message(int rid){
        Toast temptoast;
        temptoast = Toast.makeText(this.mContext, rid, Toast.LENGTH_SHORT);
        temptoast.setGravity(Gravity.CENTER, 0, 0);
        temptoast.show();
    }
}
