// Stand-in for the host game's PlayerManager: the online players and the operators.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import standin.Host;

public class class_3324 {
    private final List<class_3222> players = new ArrayList<>();
    private final Set<UUID> operators = new HashSet<>();

    public void method_14570(class_2535 connection, class_3222 player, class_8792 clientData) {
        Host.inject(this, "method_14570", "HEAD", connection, player, clientData);
        player.connection = connection;
        players.add(player);
        Host.inject(this, "method_14570", "TAIL", connection, player, clientData);
    }

    /** Replaces a player who died by a new player object on the same connection. */
    public class_3222 respawnPlayer(class_3222 old) {
        class_3222 player = new class_3222(old.method_5667(), old.method_5477().getString());
        player.connection = old.connection;
        players.set(players.indexOf(old), player);
        return player;
    }

    public class_3222 getPlayer(String name) {
        return players.stream().filter(p -> p.method_5477().getString().equals(name)).findFirst().orElse(null);
    }

    public void addToOperators(UUID uuid) {
        operators.add(uuid);
    }

    public boolean isOperator(UUID uuid) {
        return operators.contains(uuid);
    }
}
