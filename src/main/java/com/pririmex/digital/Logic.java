package com.pririmex.digital;

import java.util.ArrayList;

/**
 * A rule: how its sets combine (Type) and the sets themselves.
 */
class Logic
{
  final String type;
  final ArrayList<LogicSet> sets;

  Logic(String type, ArrayList<LogicSet> sets)
  {
    this.type = type;
    this.sets = sets;
  }
}
