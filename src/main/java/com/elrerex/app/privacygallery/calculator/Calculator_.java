/*
 * Concrete calculator screen that binds its layout through CalculatorBinding. onCreate swaps in
 * its own view-change notifier so that init_ can register this activity as a listener and create
 * prefs. After super.onCreate it restores the old notifier, then inflates the binding into bd and
 * sets its root as the content, which fires onViewChanged and initViews.
 */
package com.elrerex.app.privacygallery.calculator;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.core.AppPrefs;

import app.calculator.CalculatorActivity;

import app.databinding.CalculatorBinding;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

@SuppressLint("Registered")
public final class Calculator_ extends CalculatorActivity implements BeanHolder, HasViews,
    OnViewChangedListener {
  private final OnViewChangedNotifier viewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(viewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
    // bd is assigned before setContentView, so it is already set when that call runs initViews.
    this.bd = CalculatorBinding.inflate(LayoutInflater.from(this));
    setContentView(this.bd.getRoot());
  }

  private void init_(Bundle savedInstanceState) {
    prefs = new AppPrefs(this);
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    initViews();
  }

  @Override
  public void setContentView(int layoutResID) {
    super.setContentView(layoutResID);
    // Every overload notifies listeners, so each call reruns initViews.
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view, ViewGroup.LayoutParams params) {
    super.setContentView(view, params);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public void setContentView(View view) {
    super.setContentView(view);
    viewChangedNotifier_.notifyViewChanged(this);
  }

  @Override
  public Object getBean(Class beanClass) {
    // Returns null for any class not stored with putBean.
    return beans_.get(beanClass);
  }

  @Override
  public void putBean(Class beanClass, Object bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public View internalFindViewById(int id) {
    return this.findViewById(id);
  }
}
