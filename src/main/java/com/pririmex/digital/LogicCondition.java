package com.pririmex.digital;

import com.google.gson.JsonObject;

/**
 * One condition of a LogicSet: its Type and all of its members as given.
 */
class LogicCondition
{
  final String type;
  final JsonObject members;

  LogicCondition(String type, JsonObject members)
  {
    this.type = type;
    this.members = members;
  }
}
