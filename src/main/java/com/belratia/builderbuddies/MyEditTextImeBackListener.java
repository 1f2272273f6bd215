/*
 * Callback contract that receives the edit control and its current text when the IME back event
 * occurs.
 */
package com.belratia.builderbuddies;

public interface MyEditTextImeBackListener
{
   public abstract void onImeBack(MyEditText ctrl, String text);
}
