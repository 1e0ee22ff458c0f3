package com.pririmex.digital;

import java.util.ArrayList;

/**
 * One set of a Logic: how its conditions combine (Type) and the conditions themselves.
 */
class LogicSet
{
  final String type;
  final ArrayList<LogicCondition> conditions;

  LogicSet(String type, ArrayList<LogicCondition> conditions)
  {
    this.type = type;
    this.conditions = conditions;
  }
}
