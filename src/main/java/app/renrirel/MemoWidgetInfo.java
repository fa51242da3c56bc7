package app.renrirel;

// 위젯 정보를 담는 클래스
public class MemoWidgetInfo {
	
	/**
	 * Plain data holder: public fields are set directly, with no checks.
	 */
	public int id;
	public long widget_memo_date;
	public int widget_id;
	public int widget_kind;
}
