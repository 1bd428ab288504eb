// Stand-in host: loads the mod as Fabric Loader does (fabric.mod.json, its mixin configs, then the
// "main" and "client" entrypoints), runs an in-process server with one local client, and reads the
// README's input verbs from standard input until "stop".
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_2168;
import net.minecraft.class_2535;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_8792;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public class Host {
    private static final List<String> LOG = new ArrayList<>();
    /** Keyed by "target class.method@HEAD" or "@TAIL": the @Inject handlers to run there. */
    private static final Map<String, List<Object[]>> INJECTIONS = new HashMap<>();

    private final class_310 client = class_310.method_1551();
    private MinecraftServer server;
    private CommandDispatcher<class_2168> dispatcher;
    private final Set<UUID> totems = new HashSet<>();

    public static void main(String[] args) throws Exception {
        Host host = boot();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            try {
                host.run(line);
            } catch (RuntimeException e) {
                print("Error: " + e.getMessage());
            }
        }
        host.stop();
    }

    /** Loads the mod from fabric.mod.json, then starts the server. */
    public static Host boot() throws Exception {
        JsonObject mod = json("fabric.mod.json");
        for (JsonElement config : mod.getAsJsonArray("mixins")) {
            JsonObject mixins = json(config.getAsString());
            for (String side : new String[] {"mixins", "client"}) {
                for (JsonElement name : mixins.has(side) ? mixins.getAsJsonArray(side) : new JsonArray()) {
                    applyMixin(Class.forName(mixins.get("package").getAsString() + "." + name.getAsString()));
                }
            }
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (JsonElement entry : entrypoints.getAsJsonArray("main")) {
            ((ModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitialize();
        }
        for (JsonElement entry : entrypoints.getAsJsonArray("client")) {
            ((ClientModInitializer) Class.forName(entry.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
        }
        Host host = new Host();
        host.start();
        return host;
    }

    /** A new server: builds the command tree and fires SERVER_STARTED. */
    public void start() {
        server = new MinecraftServer();
        dispatcher = new CommandDispatcher<>();
        client.field_1724 = null;
        // Registry access and environment are passed as null here, whereas Fabric passes both to
        // every listener.
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
    }

    public void stop() {
        // Only SERVER_STOPPING fires here; the game also fires SERVER_STOPPED afterward.
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    public void run(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "join" -> join(words[1]);
            case "op" -> server.getPlayerManager().addToOperators(player(words[1]).method_5667());
            case "kill" -> die(player(words[1]), new class_1282("player", player(words[2]), player(words[2])));
            case "die" -> {
                class_1297 entity = words.length > 3 ? new class_1297(new class_1299(words[3])) : null;
                die(player(words[1]), new class_1282(words[2], entity, entity));
            }
            case "totem" -> totems.add(player(words[1]).method_5667());
            case "tick" -> {
                // Server ticks happen only on this input, not on a clock as in the game.
                for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                    server.tick();
                }
            }
            case "key" -> {
                KeyBindingHelper.getBindings().stream().filter(b -> b.getCode() == words[1].toUpperCase().charAt(0)).forEach(class_304::press);
                // The client ticks once per key input here, not continuously as in the game.
                if (client.field_1724 != null) {
                    client.field_1724.method_5773();
                }
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            }
            case "hud" -> HudRenderCallback.EVENT.invoker().onHudRender(new class_332(), new class_9779());
            default -> {
                if (words[0].startsWith("/")) {
                    command(null, line.trim().substring(1));
                } else if (words.length > 1 && words[1].startsWith("/")) {
                    command(player(words[0]), line.substring(line.indexOf('/') + 1));
                } else if (!line.isBlank()) {
                    print("Unknown input: " + line);
                }
            }
        }
    }

    public MinecraftServer getServer() {
        return server;
    }

    public CommandDispatcher<class_2168> getDispatcher() {
        return dispatcher;
    }

    public class_3222 player(String name) {
        class_3222 player = server.getPlayerManager().getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name + " is online");
        }
        return player;
    }

    public static List<String> log() {
        return LOG;
    }

    public static void print(String line) {
        LOG.add(line);
        System.out.println(line);
    }

    /** Called by the stand-in methods that mixins target, at their HEAD and TAIL. */
    public static void inject(Object target, String method, String at, Object... args) {
        Object[] withInfo = Arrays.copyOf(args, args.length + 1);
        // Always non-cancellable here, even when the @Inject asks for cancellable = true, unlike
        // Mixin.
        withInfo[args.length] = new CallbackInfo(method, false);
        // Handlers match the object's exact class, so a subclass instance skips them, whereas
        // Mixin code woven into a method also runs for subclasses that inherit it.
        for (Object[] handler : INJECTIONS.getOrDefault(target.getClass().getName() + "." + method + "@" + at, List.of())) {
            try {
                ((Method) handler[1]).invoke(handler[0], withInfo);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
            }
        }
    }

    /** The first player to join is the local client's; offline-mode UUIDs come from the name. */
    private void join(String name) {
        boolean local = client.field_1724 == null;
        if (local) {
            client.field_1724 = new class_746(name, new class_634(command -> command(player(name), command)));
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        server.getPlayerManager().method_14570(new class_2535(local), new class_3222(uuid, name), new class_8792());
    }

    /** Fatal damage: after ALLOW_DEATH, a totem the player holds is used up and leaves them at half a heart. */
    private void die(class_3222 player, class_1282 source) {
        // The damage amount passed is the player's current health, not the damage dealt as in the
        // game.
        if (ServerPlayerEvents.ALLOW_DEATH.invoker().allowDeath(player, source, player.method_6032())) {
            if (totems.remove(player.method_5667())) {
                player.method_6033(1);
                return;
            }
            ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(player, source);
            class_3222 respawned = server.getPlayerManager().respawnPlayer(player);
            ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, respawned, false);
        }
    }

    private void command(class_3222 player, String command) {
        boolean op = player == null || server.getPlayerManager().isOperator(player.method_5667());
        class_2168 source = new class_2168(server, player, op ? 4 : 0);
        try {
            dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.method_9213(class_2561.method_43470(e.getMessage()));
        }
    }

    /** Reads @Mixin's targets from the class file (it is not kept at run time) and binds each @Inject handler. */
    private static void applyMixin(Class<?> mixin) throws Exception {
        ClassNode node = new ClassNode();
        try (InputStream in = mixin.getClassLoader().getResourceAsStream(mixin.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        AnnotationNode annotation = node.invisibleAnnotations.stream()
            .filter(a -> a.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")).findFirst().orElseThrow();
        @SuppressWarnings("unchecked")
        List<Type> targets = (List<Type>) annotation.values.get(annotation.values.indexOf("value") + 1);
        Object instance = mixin.getDeclaredConstructor().newInstance();
        for (Type type : targets) {
            Class<?> target = Class.forName(type.getClassName());
            for (Method handler : mixin.getDeclaredMethods()) {
                // Only @Inject handlers are bound; other mixin annotations on the class have no
                // effect here, unlike Mixin.
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) {
                    continue;
                }
                handler.setAccessible(true);
                for (String spec : inject.method()) {
                    Method method = Arrays.stream(target.getDeclaredMethods()).filter(m -> spec.equals(m.getName() + "("
                        + Arrays.stream(m.getParameterTypes()).map(Class::descriptorString).collect(Collectors.joining())
                        + ")" + m.getReturnType().descriptorString())).findFirst()
                        .orElseThrow(() -> new IllegalStateException(mixin.getName() + ": no method " + spec + " in " + target.getName()));
                    for (At at : inject.at()) {
                        INJECTIONS.computeIfAbsent(target.getName() + "." + method.getName() + "@" + at.value(), k -> new ArrayList<>())
                            .add(new Object[] {instance, handler});
                    }
                }
            }
        }
    }

    private static JsonObject json(String resource) throws IOException {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) {
                throw new IOException(resource + " is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
