/*
 * Plain, unsynchronized count; isZero also holds for negative values.
 */
package com.qihoo.dr.pipeline;

public class TaskCounter {
  private int count;

  public void increment(){
    ++count;
  }

  public void decrement(){
    --count;
  }
  
  public void reset(){
	    count = 0;
	  }

  public boolean isZero(){
    return count <= 0;
  }
}
