package publicsuffix

import java.net.IDN
import okio.ByteString
import okio.ByteString.Companion.encodeUtf8

/**
 * This class encapsulates logic for matching a domain name against a [PublicSuffixList].
 */
class PublicSuffixMatcher(
  private val publicSuffixList: PublicSuffixList
) {
  /** Returns the portion of a domain name that includes the public suffix and a single label. */
  fun getRegistrableDomain(domain: String): String? {
    // Convert the domain to its Unicode form before matching.
    val unicodeDomain = IDN.toUnicode(domain)

    val domainLabels = splitDomain(unicodeDomain)
    val rule = matchRules(domainLabels)

    if (domainLabels.size == rule.size && rule[0][0] != '!') {
      return null // The domain is a public suffix.
    }

    val firstRegistrableLabel: Int = if (rule[0][0] == '!') {
      domainLabels.size - rule.size
    } else {
      domainLabels.size - (rule.size + 1)
    }

    return splitDomain(domain)
      .asSequence()
      .drop(firstRegistrableLabel)
      .joinToString(separator = ".")
  }

  private fun matchRules(domainLabels: List<String>): List<String> {

    publicSuffixList.ensureLoaded()

    val domainLabelsUtf8Bytes = Array(domainLabels.size) { i ->
      domainLabels[i].encodeUtf8()
    }

    var rule: String? = null
    var exception: String? = null
    for (labelIndex in domainLabelsUtf8Bytes.indices) {
      rule = publicSuffixList.rules().findRule(domainLabelsUtf8Bytes, labelIndex)
      if (rule != null) {
        break
      }
    }

    var privateDomain: String? = null
    if (domainLabelsUtf8Bytes.size > 1) {
      val labels = domainLabelsUtf8Bytes.clone()
      for (labelIndex in 0 until labels.size - 1) {
        labels[labelIndex] = wildcardLabel
        privateDomain = publicSuffixList.rules().findRule(labels, labelIndex)
        if (privateDomain != null){
          break
        }
      }
    }

    if (privateDomain != null) {
      for (labelIndex in 0 until domainLabelsUtf8Bytes.size - 1) {
        exception = publicSuffixList.exceptionRules().findRule(domainLabelsUtf8Bytes, labelIndex)
        if (exception != null){
          break
        }
      }
    }

    return when {
      exception != null -> {
        ("!$exception").split('.')
      }

      rule == null && privateDomain == null -> {
        // Neither an exact nor a wildcard rule matched. Use the default rule.
        defaultRules
      }

      else -> {
        // Use the match with more labels.
        val rule1ValueLabelCount = rule?.split('.') ?: listOf()
        val rule2ValueLabelCount = privateDomain?.split('.') ?: listOf()

        if (rule1ValueLabelCount.size > rule2ValueLabelCount.size) {
          rule1ValueLabelCount
        } else {
          rule2ValueLabelCount
        }
      }
    }
  }

  /** Splits a domain into a list of labels and ensures an empty base domain gives an empty list. */
  private fun splitDomain(domain: String): List<String> {
    val labels = domain.split('.')
    if (labels.last() == "") { // Drop the empty label after a trailing dot.
      return labels.dropLast(1)
    }

    return labels
  }

  companion object {
    private val wildcardLabel = ByteString.of('*'.code.toByte())

    private val defaultRules = listOf("*")

    val instance = PublicSuffixMatcher(PublicSuffixList.createPublicSuffixList())

    /**
     * Binary search over the sorted, newline-separated rules for the rule that equals [labels],
     * joined with dots, from [labelIndex] on. Returns that rule, or null if there is none.
     */
    private fun ByteString.findRule(labels: Array<ByteString>, labelIndex: Int): String? {
      var low = 0
      var high = size
      while (low < high) {
        // Walk back from the middle to the newline in front of the rule found there.
        var mid = (low + high) / 2
        while (mid > -1 && this[mid] != '\n'.code.toByte()) {
          mid--
        }
        val ruleStart = mid + 1

        // Walk forward to the newline that ends the rule.
        var ruleEndOffset = 1
        while (this[ruleStart + ruleEndOffset] != '\n'.code.toByte()) {
          ruleEndOffset++
        }
        val ruleEnd = ruleStart + ruleEndOffset
        val ruleLength = ruleEnd - ruleStart

        // Compare the labels, joined with dots, with the rule byte by byte.
        var currentLabel = labelIndex
        var expectDot = false
        var labelByteIndex = 0
        var ruleByteIndex = 0
        var compareResult = 0
        while (true) {
          val labelByte: Int
          if (expectDot) {
            labelByte = '.'.code
            expectDot = false
          } else {
            labelByte = labels[currentLabel][labelByteIndex].toInt() and 0xff
          }
          compareResult = labelByte - (this[ruleStart + ruleByteIndex].toInt() and 0xff)
          if (compareResult != 0) {
            break
          }
          ruleByteIndex++
          labelByteIndex++
          if (ruleByteIndex == ruleLength) {
            break
          }
          if (labels[currentLabel].size != labelByteIndex) {
            continue
          }
          if (currentLabel == labels.size - 1) {
            break
          }
          currentLabel++
          expectDot = true
          labelByteIndex = -1
        }

        if (compareResult < 0) {
          high = mid
        } else if (compareResult > 0) {
          low = ruleEnd + 1
        } else {
          // All compared bytes are equal, so the remaining lengths decide.
          val ruleBytesLeft = ruleLength - ruleByteIndex
          var labelBytesLeft = labels[currentLabel].size - labelByteIndex
          for (i in currentLabel + 1 until labels.size) {
            labelBytesLeft += labels[i].size
          }
          if (labelBytesLeft < ruleBytesLeft) {
            high = mid
          } else if (labelBytesLeft > ruleBytesLeft) {
            low = ruleEnd + 1
          } else {
            return substring(ruleStart, ruleStart + ruleLength).string(Charsets.UTF_8)
          }
        }
      }
      return null
    }
  }
}
