package app.diagnostics;

import static org.junit.Assert.assertEquals;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import kotlin.KotlinVersion;
import u1.e_2;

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
        Set<Component> both = new LinkedHashSet<>(List.of(A, B));
        assertEquals("a/1.0 b/2", new DependencyReport(both, sourceOf()).describe());
        assertEquals("", new DependencyReport(Set.of(), sourceOf()).describe());
    }

    @Test
    public void describeAddsTheSourcesComponentsAfterASpace() {
        assertEquals("a/1.0 b/2", new DependencyReport(Set.of(A), sourceOf(B)).describe());
        assertEquals(" b/2", new DependencyReport(Set.of(), sourceOf(B)).describe());
    }

    @Test
    public void providerBuildsTheReportFromTheContainersComponents() {
        e_2 container = new e_2(A, "not a component", B);
        Describable report = DependencyReport.provider().create(container);
        assertEquals("a/1.0 b/2", report.describe());
    }

    @Test
    public void buildInfoReaderReadsTheRuntimeVersion() {
        assertEquals(KotlinVersion.CURRENT.toString(), BuildInfoReader.read());
    }
}
