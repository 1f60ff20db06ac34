/*
 * Bridges Cucumber's Java backend interface to Clojure functions. Each method looks up a private
 * var in the cucumber.runtime.clj namespace, named after the method with a leading dash, and
 * invokes it with this instance plus the method's own arguments. The static initializer loads the
 * Clojure code from the classpath before any instance exists, so functions it defines are bound
 * when the constructor runs. The constructor calls -init once and keeps part of its result as
 * state, which the Clojure functions can read back through the instance they receive. Object
 * methods fall back to inherited behavior when their var is unbound, while backend operations
 * throw UnsupportedOperationException.
 */
package cucumber.runtime.clj;

import clojure.lang.IFn;
import clojure.lang.RT;
import clojure.lang.Util;
import clojure.lang.Var;

import cucumber.runtime.Glue;
import cucumber.runtime.UnreportedStepExecutor;
import cucumber.runtime.io.ResourceLoader;
import cucumber.runtime.snippets.FunctionNameGenerator;

import gherkin.pickles.PickleStep;

import java.util.List;

public class Backend implements cucumber.runtime.Backend {
    /**
     * Static fields initialize in textual order, so these vars are interned before the static
     * block loads the Clojure code; since the same Var objects are reused, later definitions of
     * these names are what the fields see.
     */
    private static final Var
            initVar = privVar("-init"),
            mainVar = privVar("-main"),
            equalsVar = privVar("-equals"),
            toStringVar = privVar("-toString"),
            hashCodeVar = privVar("-hashCode"),
            cloneVar = privVar("-clone"),
            buildWorldVar = privVar("-buildWorld"),
            setUnreportedStepExecutorVar = privVar("-setUnreportedStepExecutor"),
            loadGlueVar = privVar("-loadGlue"),
            getSnippetVar = privVar("-getSnippet"),
            disposeWorldVar = privVar("-disposeWorld");

    static { try { Util.loadWithClass("/cucumber/runtime/clj", Backend.class); } catch (Exception e) { throw rethrow(e); } }

    /**
     * Public and final so Clojure functions can read it from the instance passed to them.
     */
    public final Object state;

    // Interns a private var in the cucumber.runtime.clj namespace
    private static Var privVar(String name) {
        return Var.internPrivate("cucumber.runtime.clj", name);
    }

    public Backend(ResourceLoader loader) {
        // An unbound var and a var bound to nil both give null here and take the error branch.
        Object ret = initVar.isBound() ? initVar.get() : null;
        if (ret != null) {
            ret = ((IFn) ret).invoke(loader);
            // -init must return an indexable collection of at least two elements; index 0 is read
            // only as a length check, and index 1 becomes the state.
            RT.nth(ret, 0);
            this.state = RT.nth(ret, 1);
        } else {
            throw new UnsupportedOperationException("cucumber.runtime.clj/-init not defined");
        }
    }

    @Override
    public boolean equals(final Object other) {
        Object ret = equalsVar.isBound() ? equalsVar.get() : null;
        // A non-Boolean result from -equals fails with ClassCastException.
        return ret != null ? ((Boolean) ((IFn) ret).invoke(this, other)).booleanValue() : super.equals(other);
    }

    @Override
    public String toString() {
        Object ret = toStringVar.isBound() ? toStringVar.get() : null;
        return ret != null ? (String) ((IFn) ret).invoke(this) : super.toString();
    }

    @Override
    public int hashCode() {
        Object ret = hashCodeVar.isBound() ? hashCodeVar.get() : null;
        // intValue truncates a Clojure Long, so a returned 4294967297 becomes 1.
        return ret != null ? ((Number) ((IFn) ret).invoke(this)).intValue() : super.hashCode();
    }

    @Override
    public Object clone() {
        try {
            Object ret = cloneVar.isBound() ? cloneVar.get() : null;
            // Any failure, including a checked one from super.clone, goes through rethrow
            // unwrapped.
            return ret != null ? ((IFn) ret).invoke(this) : super.clone();
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    @Override
    public void buildWorld() {
        Object ret = buildWorldVar.isBound() ? buildWorldVar.get() : null;
        if (ret != null) {
            ((IFn) ret).invoke(this);
        } else {
            throw new UnsupportedOperationException("buildWorld (cucumber.runtime.clj/-buildWorld not defined?)");
        }
    }

    @Override
    public void setUnreportedStepExecutor(final UnreportedStepExecutor executor) {
        Object ret = setUnreportedStepExecutorVar.isBound() ? setUnreportedStepExecutorVar.get() : null;
        if (ret != null) {
            ((IFn) ret).invoke(this, executor);
        } else {
            throw new UnsupportedOperationException("setUnreportedStepExecutor (cucumber.runtime.clj/-setUnreportedStepExecutor not defined?)");
        }
    }

    @Override
    public void loadGlue(Glue glue, List gluePaths) {
        Object ret = loadGlueVar.isBound() ? loadGlueVar.get() : null;
        if (ret != null) {
            ((IFn) ret).invoke(this, glue, gluePaths);
        } else {
            throw new UnsupportedOperationException("loadGlue (cucumber.runtime.clj/-loadGlue not defined?)");
        }
    }

    @Override
    public String getSnippet(PickleStep step, String keyword, FunctionNameGenerator functionNameGenerator) {
        Object ret = getSnippetVar.isBound() ? getSnippetVar.get() : null;
        if (ret != null) {
            return (String) ((IFn) ret).invoke(this, step, keyword, functionNameGenerator);
        } else {
            throw new UnsupportedOperationException("getSnippet (cucumber.runtime.clj/-getSnippet not defined?)");
        }
    }

    @Override
    public void disposeWorld() {
        Object ret = disposeWorldVar.isBound() ? disposeWorldVar.get() : null;
        if (ret != null) {
            ((IFn) ret).invoke(this);
        } else {
            throw new UnsupportedOperationException("disposeWorld (cucumber.runtime.clj/-disposeWorld not defined?)");
        }
    }

    public static void main(final String[] args) {
        Object ret = mainVar.isBound() ? mainVar.get() : null;
        if (ret != null) {
            ((IFn) ret).applyTo(RT.seq(args));
        } else {
            throw new UnsupportedOperationException("cucumber.runtime.clj/-main not defined");
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked because of erasure and T is inferred as RuntimeException, so a
        // checked throwable escapes undeclared; the return type only lets callers write throw
        // rethrow(e), since this never returns.
        throw (T) thrown;
    }
}
