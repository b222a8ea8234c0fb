/*
 * A RelativeLayout that inflates the address_footer layout into itself as its children. Every
 * constructor passes through the three-argument one, so the inflation happens once, whichever
 * constructor the framework or code calls.
 */
package com.velviria.tairan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public class AddressFooterView extends RelativeLayout {
    private Context mContext;

    public AddressFooterView(Context context) {
        this(context, null);
    }

    public AddressFooterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddressFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        inflateLayout();
    }

    /**
     * 初始化布局
     */
    private void inflateLayout() {
        LayoutInflater.from(mContext).inflate(R.layout.address_footer, this);
    }

}
