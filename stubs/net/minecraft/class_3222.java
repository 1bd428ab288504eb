// Stand-in for the host game's ServerPlayerEntity: a player on the server, with real health,
// max-health attribute, status effects and received messages.
package net.minecraft;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import standin.Host;

public class class_3222 extends class_1297 {
    private final UUID uuid;
    private final String name;
    private final class_1324 maxHealth = new class_1324(class_5134.field_23716.fallback());
    private float health = (float) maxHealth.getValue();
    public final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    public final List<String> messages = new ArrayList<>();
    public class_2535 connection;

    public class_3222(UUID uuid, String name) {
        super(class_1299.PLAYER);
        this.uuid = uuid;
        this.name = name;
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(name);
    }

    public void method_7353(class_2561 text, boolean overlay) {
        messages.add(text.getString());
        Host.print("[" + name + (overlay ? " action bar] " : "] ") + text.getString());
    }

    public class_1324 method_5996(class_1320 attribute) {
        // Any attribute but max health gives null here, whereas the game gives an instance for
        // each attribute a player has.
        return attribute == class_5134.field_23716 ? maxHealth : null;
    }

    public void method_6033(float value) {
        health = Math.max(0, Math.min(value, (float) maxHealth.getValue()));
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return (float) maxHealth.getValue();
    }

    /** Keeps the stronger of two effects of the same kind. */
    public void method_6092(class_1293 effect) {
        effects.merge(effect.effect(), effect, (old, added) -> added.amplifier() >= old.amplifier() ? added : old);
    }

    public void method_6012() {
        effects.clear();
    }
}
