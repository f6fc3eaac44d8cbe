// Silent stand-in audio device for the tests: its Clips accept any sound and "play" until stopped or closed.
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentAudioDevice extends MixerProvider {
    private static final Mixer.Info INFO = new Mixer.Info("Silent", "tests", "silent audio device", "1") {};

    public SilentAudioDevice() { // preferred even where a real sound card exists (a real Clip would end and stop)
        // A Clip setting that is already given is kept. The value names this provider and its
        // mixer in Java Sound's "provider#name" form.
        if (System.getProperty("javax.sound.sampled.Clip") == null)
            System.setProperty("javax.sound.sampled.Clip", "SilentAudioDevice#Silent");
    }

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        // Only the one Info this provider hands out is accepted.
        if (info != INFO)
            throw new IllegalArgumentException();
        return (Mixer) silent(Mixer.class);
    }

    // Every method does nothing and answers false/0/null, except these; a Clip never ends, so never sends STOP.
    private static Object silent(Class<?> type) {
        return Proxy.newProxyInstance(SilentAudioDevice.class.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getMixerInfo": return INFO;
                    // Only Clip lines are offered.
                    case "isLineSupported": return ((javax.sound.sampled.Line.Info) args[0]).getLineClass() == Clip.class;
                    case "getLine": return silent(Clip.class);
                    // -1 is AudioSystem.NOT_SPECIFIED, which means no limit on lines.
                    case "getMaxLines": return -1;
                    // Identity equality and hash, so each proxy is distinct and consistent.
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "silent " + type.getSimpleName();
                    }
                    Class<?> r = method.getReturnType();
                    // Primitive returns get their zero or false from a fresh one-element array,
                    // because returning null there would fail on unboxing.
                    return r.isPrimitive() && r != void.class ? Array.get(Array.newInstance(r, 1), 0) : null;
                });
    }
}
