package app.fusedlocation

/** The test-config mapper that an HttpConnection may keep; nothing is read from it. */
class TestConfigMapper
