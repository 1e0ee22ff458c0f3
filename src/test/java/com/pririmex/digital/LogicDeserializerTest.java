/*
 * Checks LogicDeserializer through a Gson that uses it for Logic. A nested object maps Type,
 * LogicSets and their Conditions onto type, sets and conditions, and each condition keeps its
 * other JSON members by name. An empty JSON string gives a Logic with null type and sets, while an
 * array or a non-empty string gives null. A set that is not an object makes the whole parse throw
 * JsonSyntaxException.
 */
package com.pririmex.digital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import org.junit.Test;

public class LogicDeserializerTest {

    /**
     * Registering the deserializer routes every fromJson to Logic.class through it.
     */
    private final Gson gson = new GsonBuilder().registerTypeAdapter(Logic.class, new LogicDeserializer()).create();

    @Test
    public void logicWithItsSetsAndTheirConditions() {
        Logic logic = gson.fromJson("{\"Type\": \"AND\", \"LogicSets\": ["
                + "{\"Type\": \"OR\", \"Conditions\": [{\"Type\": \"equals\", \"Field\": \"age\", \"Value\": \"18\"},"
                + " {\"Type\": \"empty\", \"Field\": \"name\"}]},"
                + "{\"Type\": \"AND\", \"Conditions\": []}]}", Logic.class);

        assertEquals("AND", logic.type);
        assertEquals(2, logic.sets.size());
        LogicSet first = logic.sets.get(0);
        assertEquals("OR", first.type);
        assertEquals(2, first.conditions.size());
        assertEquals("equals", first.conditions.get(0).type);
        // Members other than Type stay JSON elements, read by their JSON name.
        assertEquals("18", first.conditions.get(0).members.get("Value").getAsString());
        assertEquals("empty", first.conditions.get(1).type);
        assertEquals("AND", logic.sets.get(1).type);
        // An empty Conditions array gives an empty list, not null.
        assertEquals(0, logic.sets.get(1).conditions.size());
    }

    @Test
    public void emptyStringIsALogicWithoutTypeOrSets() {
        // Unlike the non-empty string "AND" below, which gives null, the empty string still yields
        // a Logic.
        Logic logic = gson.fromJson("\"\"", Logic.class);
        assertNull(logic.type);
        assertNull(logic.sets);
    }

    @Test
    public void nonObjectIsNoLogic() {
        assertNull(gson.fromJson("[1, 2]", Logic.class));
        assertNull(gson.fromJson("\"AND\"", Logic.class));
    }

    @Test(expected = JsonSyntaxException.class)
    public void setThatIsNoObjectFailsTheWholeLogic() {
        // The set "OR" is a string, not an object, so the whole parse fails instead of skipping
        // the set.
        gson.fromJson("{\"Type\": \"AND\", \"LogicSets\": [\"OR\"]}", Logic.class);
    }
}
