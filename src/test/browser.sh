# Records the address that xdg-open hands to $BROWSER, for the tests.
echo "$1" > target/browser-url
