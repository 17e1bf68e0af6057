// Stand-in for the host (IntelliJ Platform): only what the plug-in uses.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Predicate;

/** Walks the tree through getParent/getFirstChild/getNextSibling. */
public final class PsiTreeUtil {
    private PsiTreeUtil() {
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
        return getParentOfType(element, aClass, true);
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
        if (element == null) return null;
        for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
            if (aClass.isInstance(e)) return aClass.cast(e);
            if (e instanceof PsiFile) return null;
        }
        return null;
    }

    public static PsiElement findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
        for (PsiElement e = element; e != null; e = e.getParent()) {
            if (condition.value(e)) return e;
            if (e instanceof PsiFile) return null;
        }
        return null;
    }

    public static <T extends PsiElement> List<T> collectParents(PsiElement element, Class<? extends T> parent, boolean includeMyself, Predicate<? super PsiElement> stopCondition) {
        List<T> result = new ArrayList<>();
        for (PsiElement e = includeMyself ? element : element.getParent(); e != null && !stopCondition.test(e); e = e.getParent()) {
            if (parent.isInstance(e)) result.add(parent.cast(e));
            if (e instanceof PsiFile) break;
        }
        return result;
    }

    public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return aClass.cast(child);
        }
        return null;
    }

    public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
        List<T> result = new ArrayList<>();
        if (element == null) return result;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) result.add(aClass.cast(child));
        }
        return result;
    }

    public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
        if (element == null) return null;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (aClass.isInstance(child)) return aClass.cast(child);
            T found = findChildOfType(child, aClass);
            if (found != null) return found;
        }
        return null;
    }

    public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
        List<T> result = new ArrayList<>();
        if (element == null) return result;
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            collect(child, e -> aClass.isInstance(e), result);
        }
        return result;
    }

    @SafeVarargs
    public static <T extends PsiElement> Collection<T> collectElementsOfType(PsiElement element, Class<T>... classes) {
        List<T> result = new ArrayList<>();
        if (element != null) collect(element, e -> {
            for (Class<T> aClass : classes) if (aClass.isInstance(e)) return true;
            return false;
        }, result);
        return result;
    }

    public static PsiElement[] collectElements(PsiElement element, PsiElementFilter filter) {
        List<PsiElement> result = new ArrayList<>();
        if (element != null) collect(element, filter::isAccepted, result);
        return result.toArray(PsiElement.EMPTY_ARRAY);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(PsiElement element, Predicate<PsiElement> accept, List<T> result) {
        if (accept.test(element)) result.add((T) element);
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) collect(child, accept, result);
    }
}
