/* Stand-in for the camera maker P2P tunnel library: empty, Director only loads it. */
