/*
 * A frame layout that switches between its ordinary content, a loading view and an error view by
 * toggling child visibility. The loading and error views are added as normal children and start
 * hidden. Setting a new one removes the previous one. Showing loading or error hides every child
 * first and then reveals the chosen view. showContent reveals all children and then hides both
 * status views again.
 */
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

  public StatusView(Context context)
  {
    this(context, null);
  }

  public StatusView(Context context, AttributeSet attrs)
  {
    this(context, attrs, 0);
  }

  public StatusView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }

  public void setLoadingView(int layoutResId)
  {
    // Inflating with this as parent but attachToRoot false gives correct layout params without
    // adding the view, so setLoadingView(View) adds it exactly once.
    setLoadingView(((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false));
  }

  public void setLoadingView(View view)
  {
    // Removing the old view first keeps at most one loading view among the children.
    if (this.LoadingView != null)
    {
      removeView(this.LoadingView);
      this.LoadingView = null;
    }
    // Hidden at first so that adding it does not cover the content until showLoadingView is
    // called.
    view.setVisibility(View.GONE);
    addView(view);
    this.LoadingView = view;
  }

  public void setErrorView(int layoutResId)
  {
    setErrorView(((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutResId, this, false));
  }

  public void setErrorView(View view)
  {
    if (this.ErrorView != null)
    {
      removeView(this.ErrorView);
      this.ErrorView = null;
    }
    view.setVisibility(View.GONE);
    addView(view);
    this.ErrorView = view;
  }

  public View getErrorView() {
    return this.ErrorView;
  }

  public View getLoadingView() {
    return this.LoadingView;
  }

  public void showErrorView()
  {
    // With no error view set this does nothing, so the current visibility stays as it is.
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
    // This also makes the status views visible, which is why both are set back to GONE below.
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
