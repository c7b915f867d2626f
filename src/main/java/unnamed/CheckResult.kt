package unnamed

/** One row of the environment diagnostics: what was checked, whether it passed, what was seen. */
data class CheckResult(val label: String, val passed: Boolean?, val output: String?)
