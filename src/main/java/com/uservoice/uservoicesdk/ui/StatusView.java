package com.uservoice.uservoicesdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

public class StatusView extends FrameLayout
{
  private View LoadingView;
  private View ErrorView;

  public StatusView(Context paramContext)
  {
    this(paramContext, null);
  }

  public StatusView(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public StatusView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public void setLoadingView(int paramInt)
  {
    View localView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(paramInt, this, false);
    setLoadingView(localView);
  }

  public void setLoadingView(View paramView)
  {
    if (this.LoadingView != null)
    {
      removeView(this.LoadingView);
      this.LoadingView = null;
    }
    paramView.setVisibility(View.GONE);
    addView(paramView);
    this.LoadingView = paramView;
  }

  public void setErrorView(int paramInt)
  {
    View localView = ((LayoutInflater)getContext().getSystemService("layout_inflater")).inflate(paramInt, this, false);
    setErrorView(localView);
  }

  public void setErrorView(View paramView)
  {
    if (this.ErrorView != null)
    {
      removeView(this.ErrorView);
      this.ErrorView = null;
    }
    paramView.setVisibility(View.GONE);
    addView(paramView);
    this.ErrorView = paramView;
  }

  public View getErrorView() {
    return this.ErrorView;
  }

  public View getLoadingView() {
    return this.LoadingView;
  }

  public void showErrorView()
  {
    if (this.ErrorView != null) {
      hideAllChild();
      this.ErrorView.setVisibility(View.VISIBLE);
    }
  }

  public void showLoadingView()
  {
    if (this.LoadingView != null) {
      hideAllChild();
      this.LoadingView.setVisibility(View.VISIBLE);
    }
  }

  public void showContent()
  {
    showAllChild();
    if (this.ErrorView != null)
    {
      this.ErrorView.setVisibility(View.GONE);
    }

    if (this.LoadingView != null)
      this.LoadingView.setVisibility(View.GONE);
  }

  private void hideAllChild()
  {
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).setVisibility(View.GONE);
  }

  private void showAllChild() {
    for (int i = 0; i < getChildCount(); i++)
      getChildAt(i).setVisibility(View.VISIBLE);
  }
}
