/*
 * Binds the five views of the signup screen from the layout into the activity's fields, and clears
 * those fields again on unbind.
 */
package com.tv.castingtv.Activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.tv.castingtv.R;

public class SignupActivity$$ViewBinder<T extends com.tv.castingtv.Activities.SignupActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each view is found by its resource id and then cast to the field's widget type. The quoted
   * field name is used in the error reported when the id is missing from the layout or the view
   * has the wrong type.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.input_name, "field '_nameText'");
    target._nameText = (EditText) finder.castView(view, R.id.input_name, "field '_nameText'");
    view = (View) finder.findRequiredView(source, R.id.input_email, "field '_emailText'");
    target._emailText = (EditText) finder.castView(view, R.id.input_email, "field '_emailText'");
    view = (View) finder.findRequiredView(source, R.id.input_password, "field '_passwordText'");
    target._passwordText = (EditText) finder.castView(view, R.id.input_password, "field '_passwordText'");
    view = (View) finder.findRequiredView(source, R.id.input_passwordAgain, "field '_passwordTextAgain'");
    target._passwordTextAgain = (EditText) finder.castView(view, R.id.input_passwordAgain, "field '_passwordTextAgain'");
    view = (View) finder.findRequiredView(source, R.id.btn_signup, "field '_signupButton'");
    target._signupButton = (Button) finder.castView(view, R.id.btn_signup, "field '_signupButton'");
  }

  /**
   * Nulls the same five fields that bind set, so the activity stops holding its views.
   */
  @Override public void unbind(T target) {
    target._nameText = null;
    target._emailText = null;
    target._passwordText = null;
    target._passwordTextAgain = null;
    target._signupButton = null;
  }
}
