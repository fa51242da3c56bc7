package app.renrirel;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import cyd.renrirel.widget.renrirel23WidgetProvider;
import cyd.renrirel.widget.widget;

// 위젯에 표시할 메모를 선택하는 화면을 표현함.
public class selectMemoActivity extends Activity {
	
	RenrirelDbHelper renrirelDB;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_memo);

        // 기본 세팅: 특별히 수행한것이 아니면 result 얻을 때 RESULT_CANCELED를 리턴한다.
        // setResult를 이용해서 설정을 해주어야하는데 그 안에 RESULT_OK가 들어간 인자를 입력해야 RESULT_OK가 리턴된다고 함.
        setResult(RESULT_CANCELED);
        
        Intent i = getIntent();
        // When the extra is missing, INVALID_APPWIDGET_ID is used and still passed to the database
        // below.
        final int widget_id  = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID , AppWidgetManager.INVALID_APPWIDGET_ID);
               
        // The database is opened with name renrirelDB.db and version 2.
        renrirelDB = new RenrirelDbHelper(this, "renrirelDB.db", null, RenrirelDbHelper.VERSION);

        
        // 내부저장소에 저장되어있던 기존 모든 메모파일을 배열에 loading하고 있다.
        new MemoManager(this).refreshMemoData();
       
        // GridView를 등장시킨다.
        GridView gridview = (GridView)findViewById(R.id.gridview);
       	       
        // 아답터를 설정한다.
        gridview.setAdapter(new MemoGridAdapter(this, false, MemoGridAdapter.SELECTMEMOACTIVITY));

        // 그리드뷰 아이템 클릭시 리스너를 부착.
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                	
                    // position indexes MemoManager's shared lists, which refreshMemoData filled
                    // above.
                    renrirelDB.accessWidgetData(RenrirelDbHelper.INSERTDB, widget.WIDGET23, widget_id, MemoManager.getMemoDate(position));
                    // The explicit broadcast goes only to renrirel23WidgetProvider. RESULT_OK with
                    // the widget id tells the host to keep the widget.
                    Intent updateIntent = new Intent(selectMemoActivity.this, renrirel23WidgetProvider.class).setAction(renrirel23WidgetProvider.UPDATE);
                    sendBroadcast(updateIntent);
                    setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget_id));
                    finish();
                }
        });
	}
		
}
