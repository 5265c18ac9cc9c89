/*
 * Activity that only calls the base onCreate; it sets no layout and holds no state.
 */
package com.peltavex.yige.ui.widget.image.pickcrop;

import android.app.Activity;
import android.os.Bundle;

public class TestActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

}
