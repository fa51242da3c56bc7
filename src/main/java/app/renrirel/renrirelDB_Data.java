/*
 * Carries one memo's record (id, file date, and an alarm's on/off flag, date and time) between
 * components, either through a Parcel or by copying fields. writeToParcel and readFromParcel use
 * one fixed field order, so any new field must go into both at the same position. equalDB compares
 * content and ignores id.
 */
package app.renrirel;

import android.os.Parcel;
import android.os.Parcelable;

// 알람, 메모에 관한 정보를 데이터 트랜스퍼 할때 이용하기 위한 클래스
public class renrirelDB_Data implements Parcelable{

	public int id;
	public long file_date;
	public boolean alim_on_off;
	public int alim_year;
	public int alim_month;
	public int alim_day;
	public int alim_am_pm;
	public int alim_hour;
	public int alim_minute;
	
	
	/**
	 * Rebuilds instances from a Parcel through the Parcel constructor; newArray supplies typed
	 * arrays.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator(){
		@Override
		public renrirelDB_Data createFromParcel(Parcel source) {
			return new renrirelDB_Data(source);
		}

		public renrirelDB_Data[] newArray(int size) {
			return new renrirelDB_Data[size];
		}
	};
	
	public renrirelDB_Data(){
	}
	
	// 생성자
	public renrirelDB_Data( int id,
				int file_date,
				boolean alim_on_off,
				int alim_year,
				int alim_month,
				int alim_day,
				int alim_am_pm,
				int alim_hour,
				int alim_minute){

		this.id = id;
		// The int date widens to long, so dates above Integer.MAX_VALUE cannot be passed through
		// this constructor.
		this.file_date = file_date;
		this.alim_on_off = alim_on_off;
		this.alim_year = alim_year;
		this.alim_month = alim_month;
		this.alim_day = alim_day;
		this.alim_am_pm = alim_am_pm;
		this.alim_hour = alim_hour;
		this.alim_minute = alim_minute;
	}
	
	public renrirelDB_Data(Parcel src){
		readFromParcel(src);
	}
	
	public renrirelDB_Data(renrirelDB_Data db){
		// A null source leaves every field at its default of 0 or false.
		if(db != null){
			this.id = db.id;
			this.file_date = db.file_date;
			this.alim_on_off = db.alim_on_off;
			this.alim_year = db.alim_year;
			this.alim_month = db.alim_month;
			this.alim_day = db.alim_day;
			this.alim_am_pm = db.alim_am_pm;
			this.alim_hour = db.alim_hour;
			this.alim_minute = db.alim_minute;
		}
	}
	
	// 서로 다른 두개의 DB내용이 같은가 확인하는 메소드
	public static boolean equalDB(renrirelDB_Data data1, renrirelDB_Data data2){
		// Both arguments must be non-null; id is not compared, so two records with different ids
		// but the same date and alarm settings count as equal.
		if(data1.file_date != data2.file_date)
			return false;	
		if(data1.alim_on_off != data2.alim_on_off)
			return false;	
		if(data1.alim_year != data2.alim_year)
			return false;	
		if(data1.alim_month != data2.alim_month)
			return false;	
		if(data1.alim_day != data2.alim_day)
			return false;	
		if(data1.alim_am_pm != data2.alim_am_pm)
			return false;	
		if(data1.alim_hour != data2.alim_hour)
			return false;	
		if(data1.alim_minute != data2.alim_minute)
			return false;	
		return true;
	}
	
	private void readFromParcel(Parcel src){
		this.id = src.readInt();
		// file_date is the only long; reading it with readInt would shift every later field.
		this.file_date = src.readLong();
		// The boolean travels as an int: 1 means on, and any other value means off.
		if(src.readInt() == 1)
			this.alim_on_off = true;
		else
			this.alim_on_off = false;
		this.alim_year = src.readInt();
		this.alim_month = src.readInt();
		this.alim_day = src.readInt();
		this.alim_am_pm = src.readInt();
		this.alim_hour = src.readInt();
		this.alim_minute = src.readInt();	
	}
	
	@Override
	public renrirelDB_Data clone(){
		 // Builds a new object field by field instead of calling super.clone.
		 renrirelDB_Data overObj = new  renrirelDB_Data();
		    overObj.id = this.id;
		    overObj.file_date = this.file_date;
		    overObj.alim_on_off = this.alim_on_off;
		    overObj.alim_year = this.alim_year;
		    overObj.alim_month = this.alim_month;
		    overObj.alim_day = this.alim_day;
		    overObj.alim_am_pm = this.alim_am_pm;
		    overObj.alim_hour = this.alim_hour;
		    overObj.alim_minute = this.alim_minute;

		return overObj;
	}
	
	@Override
	public int describeContents() {
		// 0 because the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeLong(this.file_date);
		dest.writeInt(this.alim_on_off ? 1 : 0);
		dest.writeInt(this.alim_year);
		dest.writeInt(this.alim_month);
		dest.writeInt(this.alim_day);
		dest.writeInt(this.alim_am_pm);
		dest.writeInt(this.alim_hour);
		dest.writeInt(this.alim_minute);
		
	}
	
}
