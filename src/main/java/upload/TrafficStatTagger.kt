package upload

typealias TrafficStatTagger = network.TrafficStatTagger
