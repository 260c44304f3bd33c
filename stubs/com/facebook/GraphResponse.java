// Stand-in for the Facebook SDK's GraphResponse: passed along with a GraphRequest's answer; it
// carries nothing more (stubs/).
package com.facebook;

public final class GraphResponse {

    GraphResponse() {
    }
}
