/*
 * Supplies a PublicSuffixList by building the default implementation with no arguments.
 */
package publicsuffix

internal fun PublicSuffixList.Companion.createPublicSuffixList(): PublicSuffixList {
  return DefaultPublicSuffixList(
  )
}
