/*
 * Tests DependencyReport, which joins components as name/version strings. It takes its components
 * from a set and from a ComponentSource. The provider test shows the same report can also be got
 * as a Describable from a Firebase ComponentRuntime, built from the container's Component set. The
 * last test compares BuildInfoReader's result with the Kotlin runtime version.
 */
package app.diagnostics;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import com.google.firebase.components.ComponentRuntime;

import kotlin.KotlinVersion;

public class DependencyReportTest {
    private static final Component A = new Component("a", "1.0");
    private static final Component B = new Component("b", "2");

    private static ComponentSource sourceOf(Component... components) {
        ComponentSource source = new ComponentSource();
        for (Component component : components)
            source.register(component);
        return source;
    }

    @Test
    public void describeJoinsNameAndVersionWithSingleSpaces() {
        // A LinkedHashSet keeps A before B, so the joined order is fixed. The empty set gives an
        // empty string.
        Set<Component> both = new LinkedHashSet<>(List.of(A, B));
        assertEquals("a/1.0 b/2", new DependencyReport(both, sourceOf()).describe());
        assertEquals("", new DependencyReport(Set.of(), sourceOf()).describe());
    }

    @Test
    public void describeAddsTheSourcesComponentsAfterASpace() {
        assertEquals("a/1.0 b/2", new DependencyReport(Set.of(A), sourceOf(B)).describe());
        // The source's components follow a space even when the set is empty, which leaves a
        // leading space.
        assertEquals(" b/2", new DependencyReport(Set.of(), sourceOf(B)).describe());
    }

    @Test
    public void providerBuildsTheReportFromTheContainersComponents() {
        // Runnable::run runs the container's events on the calling thread. Only A is expected in
        // the result, so the String component registered beside it is not included.
        ComponentRuntime container = ComponentRuntime.builder(Runnable::run)
                .addComponent(com.google.firebase.components.Component.intoSet(A, Component.class))
                .addComponent(com.google.firebase.components.Component.of("not a component", String.class))
                .addComponent(DependencyReport.provider())
                .build();
        assertEquals("a/1.0", container.get(Describable.class).describe());
    }

    @Test
    public void buildInfoReaderReadsTheRuntimeVersion() {
        // The expected text is KotlinVersion.CURRENT.toString().
        assertEquals(KotlinVersion.CURRENT.toString(), BuildInfoReader.read());
    }
}
