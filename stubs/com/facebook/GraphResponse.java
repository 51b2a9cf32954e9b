// Stand-in for Facebook's sign-in SDK: a Graph API response, whose JSON the callback is given.
package com.facebook;

public class GraphResponse {
}
