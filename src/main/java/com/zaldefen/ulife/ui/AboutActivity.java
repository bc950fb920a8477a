/*
 * Shows the about screen. onCreate inflates the layout and adds the inherited title bar view to
 * its root when that root is found. Both back buttons finish the activity after the base class has
 * seen the click.
 */
package com.zaldefen.ulife.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaldefen.ulife.R;

public class AboutActivity extends BaseTitleBarActivity
{

  @Override
  public void onClick(View view)
  {
    super.onClick(view);
    switch (view.getId())
    {
    case R.id.activity_back_bt:
    case R.id.btn_return:
      finish();
      break;

    default:
      break;
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.activity_about);
    if (aboutLayout != null)
    {
      aboutLayout.addView(barView);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
  }

}
