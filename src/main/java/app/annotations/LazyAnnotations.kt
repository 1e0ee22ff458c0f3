/*
 * Exposes a Java element's annotations as Kotlin annotation descriptors, resolving each one on
 * demand through JavaAnnotationMapper and caching it in a memoized function from the resolver
 * context's storage manager. Iteration and name lookup both read that cache, and both also consult
 * findMappedJavaAnnotation for entries the mapper derives from the owner itself. The inherited
 * flag is passed to every resolution.
 */
package app.annotations

import kotlin.reflect.jvm.internal.impl.builtins.StandardNames
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.AnnotationDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.annotations.Annotations
import kotlin.reflect.jvm.internal.impl.load.java.components.JavaAnnotationMapper
import kotlin.reflect.jvm.internal.impl.load.java.lazy.LazyJavaResolverContext
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotation
import kotlin.reflect.jvm.internal.impl.load.java.structure.JavaAnnotationOwner
import kotlin.reflect.jvm.internal.impl.name.FqName
import kotlin.reflect.jvm.internal.impl.storage.MemoizedFunctionToNullable

class LazyAnnotations(
  private val c: LazyJavaResolverContext,
  private val annotationOwner: JavaAnnotationOwner,
  private val inherited: Boolean = false
): Annotations {
  // Caches the descriptor resolved for each Java annotation
  private val annotations: MemoizedFunctionToNullable<JavaAnnotation, AnnotationDescriptor> =
    c.components.storageManager.createMemoizedFunctionWithNullableValues { javaAnnotation: JavaAnnotation ->
      mapAnnotation(this, javaAnnotation)
    }

  override fun isEmpty(): Boolean {
    // The owner counts as non-empty when its Javadoc marks it deprecated, even with no
    // annotations, since iterator() may then append a mapped deprecated entry.
    return annotationOwner.annotations.isEmpty() && !annotationOwner.isDeprecatedInJavaDoc
  }

  override fun iterator(): MutableIterator<AnnotationDescriptor> {
    // Annotations that map to null are dropped; the mapper's entry for
    // StandardNames.FqNames.deprecated is appended after the direct ones.
    return annotationOwner.annotations.asSequence()
      .map(annotations)
      .plus(
        JavaAnnotationMapper.INSTANCE.findMappedJavaAnnotation(
          StandardNames.FqNames.deprecated,
          annotationOwner,
          c
        )
      )
      .filterNotNull()
      .iterator() as MutableIterator<AnnotationDescriptor>
  }

  override fun findAnnotation(fqName: FqName): AnnotationDescriptor? {
    // The elvis covers the whole let, so a direct annotation that resolves to null also falls
    // through to the mapper lookup.
    return annotationOwner.findAnnotation(fqName)?.let { javaAnnotation ->
      annotations(javaAnnotation)
    } ?: JavaAnnotationMapper.INSTANCE.findMappedJavaAnnotation(fqName, annotationOwner, c)
  }

  override fun hasAnnotation(fqName: FqName): Boolean =
    Annotations.DefaultImpls.hasAnnotation(this, fqName)

  companion object {
    // Reads the context and inherited flag from the instance, so the cache is keyed by the Java
    // annotation alone.
    private fun mapAnnotation(
      lazyAnnotations: LazyAnnotations,
      javaAnnotation: JavaAnnotation
    ): AnnotationDescriptor? {
      return JavaAnnotationMapper.INSTANCE.mapOrResolveJavaAnnotation(
        javaAnnotation,
        lazyAnnotations.c,
        lazyAnnotations.inherited
      )
    }
  }
}
