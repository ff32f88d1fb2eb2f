package app.options

/** Options passed to a transcoder. */
class Options
