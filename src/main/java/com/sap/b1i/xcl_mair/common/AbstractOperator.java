/*
 * Base for comparison operators, holding the operand each execute call compares against.
 */
package com.sap.b1i.xcl_mair.common;

abstract class AbstractOperator implements Operator {
  protected Comparable stuff;

  public AbstractOperator(Comparable value) {
    stuff = value;
  }

}
