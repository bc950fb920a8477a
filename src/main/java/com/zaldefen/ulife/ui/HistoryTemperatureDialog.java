/*
 * A modal ListPopupWindow that shows temperature history with HistoryTemperatureDialogAdapter. It
 * is sized to four fifths of the screen width and one third of its height. updateDataSet replaces
 * the adapter's list without sorting it. Dividers are removed only if the list view exists at that
 * moment. getPopupWindow reads the superclass's private mPopup field by reflection.
 */
package com.zaldefen.ulife.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.zaldefen.ulife.data.HumitureData;
import com.zaldefen.ulife.data.HumitureRange;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class HistoryTemperatureDialog extends ListPopupWindow {
    /**
     * Static fields written by the adapter's getDate and getTime; they are shared by every
     * instance.
     */
    static int mYear, mMonth, mDay, hour, minute;

    private int mWinWidth;
    private int mWinHeight;

    private HistoryTemperatureDialogAdapter mAdapter;

    private ArrayList mDataSet = new ArrayList<HumitureData>();
    private HumitureRange mRange = new HumitureRange();

    public HistoryTemperatureDialog(Context context) {
        super(context);

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        mWinWidth = dm.widthPixels * 4 / 5;
        mWinHeight = dm.heightPixels / 3;

        mAdapter = new HistoryTemperatureDialogAdapter(LayoutInflater.from(context));

        setAdapter(mAdapter);
        setWidth(mWinWidth);
        setHeight(mWinHeight);
        // Modal mode makes the popup take focus and touch input away from the views behind it.
        setModal(true);

    }

    // 通过反射取得 ListPopupWindow 内部的 PopupWindow
    protected PopupWindow getPopupWindow() {
        try {
            // Reflection on a private framework field; any of the four caught exceptions makes
            // this return null, so callers must check.
            Field field = Class.forName("android.widget.ListPopupWindow").getDeclaredField("mPopup");

            field.setAccessible(true);
            PopupWindow window = (PopupWindow) field.get(this);

            return window;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * A null dataSet becomes an empty list; unlike HistoryHumitrueDlg, the list is not sorted.
     */
    public void updateDataSet(ArrayList dataSet, HumitureRange range) {
        mDataSet = new ArrayList<HumitureData>();	// the held list may be the caller's
        mRange = null;
        mRange = range;
        if (dataSet != null) {
            mDataSet = dataSet;
        }

        mAdapter.updateDataSet(mDataSet);

        // ListPopupWindow returns null here until the popup is showing, so dividers are removed
        // only on updates made while it is shown.
        if (getListView() != null) {
            getListView().setDividerHeight(0);
        }
    }
}
